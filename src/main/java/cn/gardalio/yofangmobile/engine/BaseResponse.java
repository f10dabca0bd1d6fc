/*
 * Base holder for a server error code and message. Subclasses inherit the pair, which stays at 0
 * and null until set.
 */
package cn.gardalio.yofangmobile.engine;

/**
 * 所有引擎实现的父类，保存服务器返回的错误码和错误信息
 */
public class BaseResponse {
	private int errorCode;
	private String errorMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
