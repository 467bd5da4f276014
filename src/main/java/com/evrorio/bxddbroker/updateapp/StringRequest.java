/*
 * Reads a whole HTTP response body as text and turns the request parameters into a form-style
 * key=value string.
 */
package com.evrorio.bxddbroker.updateapp;

import com.solnofen.broker.EncryptionHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

public class StringRequest extends BaseRequest<String> {

	/**
	 * Get the string info from server, then handle it
	 * @param inputStream
	 * @return response string
	 */
	@Override
	public String handleResponse(InputStream inputStream, int totalSize){
		String result = "";
		
		if(inputStream == null){
			return "";
		}
		
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder strBuidler = new StringBuilder();
		String tempStr = null;
		try{
			// readLine strips line breaks, so lines are joined with no separator. After an
			// IOException, the text read so far is still used.
			while((tempStr = br.readLine()) != null){
				strBuidler.append(tempStr);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				br.close();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		tempStr = strBuidler.toString();
		// When mIsEncry is false, the joined text goes through unicode2String; otherwise it goes
		// through EncryptionHelper.decodeString.
		if(!mIsEncry){
			result = unicode2String(tempStr);
		} else{
			result = EncryptionHelper.decodeString(tempStr);
		}
		return result;
	}

	/**
	 * packaging post params
	 * @return params pair string
	 */
	@Override
	protected String parseRequestParams() {
		// Pairs follow the map's iteration order and each ends in &, and the final & is cut off,
		// so a map holding dType=1 gives dType=1. A null or empty map gives an empty string.
		Map<String, String> map = getRequestParams();
		if(map == null){
			return "";
		}
		Set<String> keys = map.keySet();
		StringBuilder sBuilder = new StringBuilder();
		for(String key : keys){
			sBuilder.append(String.format("%s=%s&", key,map.get(key)));
		}
		
		String paramStr = sBuilder.toString();
		if(paramStr.isEmpty()){
			return paramStr;
		}
		return paramStr.substring(0, paramStr.length() - 1);
	}
}
