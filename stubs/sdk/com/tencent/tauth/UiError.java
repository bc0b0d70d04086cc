/* Stand-in for the Tencent QQ open SDK: an error of the authorisation dialog. */
package com.tencent.tauth;

public class UiError {

	public String errorMessage;
}
