package backend;

import com.alibaba.fastjson.JSONObject;

/**
 * One endpoint of the backend replacement. The answer is a JSON object made with
 * BackendServer.ok or BackendServer.fail, to which the handler adds its fields. An exception
 * becomes an answer with ErrorCode "500" and the exception text.
 */
public interface Handler {

	JSONObject handle(Request r) throws Exception;
}
