/*
 * Generic reply envelope: Gson fills code, msg and data, with T fixed by the Type that
 * JsonApi.parse passes.
 */
package com.sydevio.datebox.interfaces.json;

public class JsonRet<T> {

	private Integer code;
	private String msg;
	private T data;

	public Integer getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}

}
