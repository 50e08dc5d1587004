/*
 * Generic envelope of a server response, holding a result marker, an error code and message, and a
 * typed content payload.
 */
package net.obrilin.inspect.Model.DTO.Response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {
	public BaseResponse(){

	}

	private Result result;
	private long error_code;
	private String error_msg;
	private T content;



	public boolean isSuccess(){
		return result == Result.Success;
	}

	public boolean isError(){
		return result == Result.Error;
	}

	public  String getErrorMsg(){
		return error_msg;
	}

	public long getErrorCode(){
		return error_code;
	}

	public T getContent(){
		return content;
	}


	/**
	 * Gson maps "success" and "error" to these constants. If result is absent, isSuccess and
	 * isError both return false.
	 */
	enum Result {
		@SerializedName("success") Success,
		@SerializedName("error") Error
	}
}
