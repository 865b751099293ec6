/*
 * Error payload that errorData serialises to JSON for React Native promise rejections. A null
 * userInfo becomes "", and the exception constructor uses the exception's hashCode as its code.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import cn.com.garrivik.sdk.core.utils.GsonUtil;

public class AbRNError{
    private int code;
    private String message;
    private String userInfo;

    public AbRNError(int code,String msg,String userInfo){
        this.code = code;
        this.message = msg;
        if (userInfo != null) {
            this.userInfo = userInfo;
        }else{
            this.userInfo = "";
        }
    }

    public AbRNError(Exception err){
        this.code = err.hashCode();
        this.message = err.getMessage();
        this.userInfo = "";
    }

    public String errorData(){
        return GsonUtil.toJson(this);
    }
}
