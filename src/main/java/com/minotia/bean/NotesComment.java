/*
 * Comment subclass for a note's comments. decoding runs the base decoding first, then fills the
 * note, two nested comments, its own id and a reply flag. Nested comments are decoded recursively
 * as NotesComment, so a chain of replies is decoded to whatever depth the JSON holds.
 */
package com.minotia.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class NotesComment extends Comment implements Serializable {

	private static final long serialVersionUID = -7069408687970417539L;

	private boolean canReply;

	private Long id;

	private Comment fatherComment;

	private Notes notes;

	public NotesComment() {
	}

	@Override
	public void decoding(JSONObject obj) throws JSONException {

		super.decoding(obj);

		JSONObject notesObj = obj.optJSONObject("notes");
		if (notesObj != null) {
			this.notes = new Notes();
			this.notes.decoding(notesObj);
		}

		// The "notesComment" key fills the inherited parentComment, which getParentComment casts
		// back to NotesComment. The separate "parentComment" key fills fatherComment, and only the
		// first is reachable through the base getter.
		JSONObject notesCommentObj = obj.optJSONObject("notesComment");
		if (notesCommentObj != null) {
			super.parentComment = new NotesComment();
			super.parentComment.decoding(notesCommentObj);
		}

		JSONObject parentCommentObj = obj.optJSONObject("parentComment");
		if (parentCommentObj != null) {
			this.fatherComment = new NotesComment();
			this.fatherComment.decoding(parentCommentObj);
		}

		this.canReply = obj.optBoolean("canReply");
		// A missing id becomes 0 rather than null, because optLong's result is autoboxed.
		this.id = obj.optLong("id", 0);
	}

	/**
	 * Returns an empty list for a null array. Any exception, including one from a non-object
	 * element, is printed and ends the loop, keeping only the comments decoded before it.
	 */
	public static ArrayList<NotesComment> decoding(JSONArray array) {
		ArrayList<NotesComment> list;
		if (array == null) {
			list = new ArrayList<NotesComment>();
		} else {
			list = new ArrayList<NotesComment>();
			try {
				int count = array.length();
				for (int i = 0; i < count; i++) {
					JSONObject obj = (JSONObject) array.get(i);
					NotesComment notesComment = new NotesComment();
					notesComment.decoding(obj);
					list.add(notesComment);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public boolean isCanReply() {
		return canReply;
	}

	public void setCanReply(boolean canReply) {
		this.canReply = canReply;
	}

	/**
	 * @return the notesCommentId
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the notesCommentId to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public NotesComment getParentComment() {
		return (NotesComment) parentComment;
	}

	/**
	 * @return 父评论
	 */
	public Comment getFatherComment() {
		return fatherComment;
	}

	public void setFatherComment(Comment fatherComment) {
		this.fatherComment = fatherComment;
	}
	
	public Notes getNotes() {
		return notes;
	}

	public void setNotes(Notes notes) {
		this.notes = notes;
	}
}
