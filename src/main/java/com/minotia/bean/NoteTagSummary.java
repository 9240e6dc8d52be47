/*
 * Decodes a numeric id, a summary string and an optional nested NotesTag from JSON, then stores
 * the id as a string in key.
 */
package com.minotia.bean;

import com.minotia.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 标签 和摘要
 */
public class NoteTagSummary implements Serializable{

	private static final long serialVersionUID = 8170636940612120986L;
	private long id;
	
	/***
	 * 摘要
	 */
	private String summary;
	
	private  NotesTag notesTag;
	/**
	 * id 的字符串形式
	 */
	public String key;
	
	public  NoteTagSummary(){
		
	}
	
	public void decoding(JSONObject jobj) throws JSONException {
		this.id = jobj.optLong("id",0);
		this.summary = JSONUtils.getString(jobj, "summary");
		// notesTag stays null when the "notesTag" object is absent.
		JSONObject notesTagObj = jobj.optJSONObject("notesTag");
		if(notesTagObj !=null){
			this.notesTag = new NotesTag();
			this.notesTag.decoding(notesTagObj);
		}		
		// key is derived only here, so a later setId does not update it; for example, id 42 gives
		// key "42", and a missing id gives "0".
		this.key=getId() +"";
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setNotesTag(NotesTag notesTag) {
		this.notesTag = notesTag;
	}

	public String getSummary() {
		return summary;
	}

	public NotesTag getNotesTag() {
		return notesTag;
	}
	
	
		
}
