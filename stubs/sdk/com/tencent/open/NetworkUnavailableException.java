/* Stand-in for the Tencent QQ open SDK: an OpenAPI request made without a network. */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
}
