/*
 * Base type for the server replies here: status holds the status text of a reply, and STATUS_OK
 * holds "ok" for comparison.
 */
package ru.belsania.plus.domain.response;

public class BaseResponse {
	
	public static final String STATUS_OK = "ok";
	
	public String status;
}
