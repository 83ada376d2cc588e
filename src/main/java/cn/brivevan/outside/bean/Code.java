package cn.brivevan.outside.bean;

import java.io.Serializable;

/**
 * 代码项: an id and its text for the pick lists (CODE/CODEDESC from the code tables, or a
 * person's ID/NAME), with a checked flag for multiple choice.
 */
public class Code implements Serializable {
	/**
	 * Fixed, so a serialized Code still reads after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, so "" + getId() reads "null" for nothing chosen.
	 */
	private Integer id;
	private String text;
	private boolean checked;

	public Code() {
	}

	/**
	 * The int constructors always set id, so only the no-arg one leaves it null.
	 */
	public Code(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public Code(int id, String text, boolean checked) {
		this.id = id;
		this.text = text;
		this.checked = checked;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Takes an int, so once set, id cannot go back to null.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
