/* Stand-in for the Umeng auto-update SDK: the description of a newer version (never given here). */
package com.umeng.update;

public class UpdateResponse {
}
