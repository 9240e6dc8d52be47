/*
 * Wraps one NotesComment, decoded from the nested "notesComment" object, together with a canReply
 * flag read from the outer object.
 */
package com.minotia.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesCommentValue implements Serializable {

	private static final long serialVersionUID = 8096175844328013619L;

	private boolean canReply;

	private NotesComment notesComment;

	public void decoding(JSONObject obj) throws JSONException {
		this.canReply = obj.optBoolean("canReply", false);
		// notesComment stays null when the key is missing. This canReply is read separately from
		// the canReply the nested comment decodes for itself.
		JSONObject notesCommentObj = obj.optJSONObject("notesComment");
		if (notesCommentObj != null) {
			this.notesComment = new NotesComment();
			this.notesComment.decoding(notesCommentObj);
		}
	}

	public boolean isCanReply() {
		return canReply;
	}

	public void setCanReply(boolean canReply) {
		this.canReply = canReply;
	}

	public NotesComment getNotesComment() {
		return notesComment;
	}

	public void setNotesComment(NotesComment notesComment) {
		this.notesComment = notesComment;
	}

}
