package com.ralvoro.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Objects;

public class ResultInfo {
	public static final int REQ_ERROR = 1; //其他异常
	public static final int REQ_OK = 0; //成功
	public static final int REQ_INVALID_CARD = 2; //无此卡号
	public static final int REQ_NO_DEV = 7777; //sn异常
	public static final int REQ_NO_INFO = 22; //卡号不存在
	public static final int REQ_NO_DATA = 3;
	public static final int REQ_NOTWORK = 400; //api网关异常
	public static Gson gson = new Gson();

	/**
	 * Never throws on a reply that is not JSON, and never returns null. A parse failure, or a reply
	 * that parses to nothing (null, blank or "null"), yields a response whose head has code "404",
	 * which getCode maps to REQ_ERROR, and whose message is passed on to the caller.
	 */
	public static ResultInfo create(String string) {
		try {
			return Objects.requireNonNull(gson.fromJson(string, ResultInfo.class));
		} catch (Throwable e) { //返回的不是json或为空
			return gson
					.fromJson(
							"{\"respHead\":{\"respCode\":\"404\",\"respMsg\":\"系统异常,请稍候再试\"},\"body\":{}}",
							ResultInfo.class);
		}
	}

	private JsonObject respHead;

	private JsonElement body;

	// Code : [0:成功, 1:异常, 400:api网关异常, 2:无此卡号, 22:卡号不存在, 7777:sn异常]

	public int getCode() {
		String respCode = getRespCode();
		// Both "0000" and "000" count as success. Any unlisted code, including the "" returned for
		// a missing head, becomes REQ_ERROR.
		if ("0000".equals(respCode) || "000".equals(respCode)) {
			return REQ_OK;
		} else if ("400".equals(respCode)) { //api网关异常
			return REQ_NOTWORK;
		} else if ("0608".equals(respCode)) {
			return REQ_INVALID_CARD;
		} else if ("0022".equals(respCode)) {
			return REQ_NO_INFO;
		} else if ("7777".equals(respCode)) {
			return REQ_NO_DEV;
		} else {
			return REQ_ERROR;
		}
	}

	/**
	 * Returns "" when respHead or its respCode entry is absent, so callers never get null.
	 */
	public String getRespCode() {
		if (respHead == null || respHead.isJsonNull()) {
			return "";
		}
		JsonElement jsonElement = respHead.get("respCode");
		if (jsonElement != null) {
			return jsonElement.getAsString();
		} else {
			return "";
		}
	}

	public String getRespMsg() {
		if (respHead == null || respHead.isJsonNull()) {
			return "";
		}
		JsonElement jsonElement = respHead.get("respMsg");
		if (jsonElement != null && !jsonElement.isJsonNull()) {
			return jsonElement.getAsString();
		} else {
			return "";
		}
	}

	public JsonElement getBody() {
		return body;
	}

	public void setBody(JsonElement body) {
		this.body = body;
	}
}
