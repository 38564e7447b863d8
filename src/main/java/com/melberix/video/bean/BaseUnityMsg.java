/*
 * A message between Unity and InteractiveVideo, read and written with Gson: a code and its data
 * as a JSON string, e.g. {"code":101,"data":"{\"videoConfigPath\":\"/path/config.json\"}"}.
 */
package com.melberix.video.bean;

public class BaseUnityMsg
{
    private int     code;
    private String  data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDataStr() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
