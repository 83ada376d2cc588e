package cn.brivevan.outside.bean;

import java.io.Serializable;

/**
 * 客户. The customer list shows its rows straight from the reply's JSON, so nothing is read from
 * or written to this bean yet.
 */
public class Customer implements Serializable {
	/**
	 * Fixed, so the serialized version stays the same when fields are added.
	 */
	private static final long serialVersionUID = 1L;
}
