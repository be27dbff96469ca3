/*
 * Serializable pair of an int code and a SignBean payload; SignBean carries twenty contract and
 * result fields, each with a getter and a setter. A SignResultResponse is built with both values
 * at once. Because SignBean is a non-static inner class, creating one needs an enclosing
 * SignResultResponse instance, and serializing it also writes that enclosing instance. Field names
 * keep their snake_case spelling throughout.
 */
package cn.com.syrabex.tripbus.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape. Adding,
 * removing or retyping a field changes that value, and bytes serialized earlier no longer read
 * back.
 */
public class SignResultResponse implements Serializable {

    /**
     * Primitive int, so an unset code reads as 0 and can't be told apart from a real 0.
     */
    int code;
    /**
     * Can be null; getData returns it as is.
     */
    SignBean data;

    /**
     * Java deserialization does not call this constructor, so any check added here is skipped for
     * objects read back from a stream.
     */
    public SignResultResponse(int code, SignBean data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }


    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns the stored reference itself, so changes made through the returned SignBean's setters
     * show up in this response.
     */
    public SignBean getData() {
        return data;
    }

    public void setData(SignBean data) {
        this.data = data;
    }

    /**
     * Package-private, so code outside this package can receive a SignBean from getData but can't
     * name its type.
     */
    class SignBean implements Serializable{

        /**
         * Time fields such as contract_expired_time are kept as raw Strings; nothing here parses
         * them or checks their format.
         */
        String contract_expired_time;
        String contract_id;
        String openid;
        String sign;
        /**
         * err_code is an int, like contract_termination_mode, plan_id and contract_state, so each
         * of these reads 0 when unset, while the String fields read null.
         */
        int err_code;
        String err_code_des;
        String change_type;
        String mch_id;
        String sub_mch_id;
        String contract_terminated_time;
        int contract_termination_mode;
        String contract_display_account;
        long request_serial;
        String contract_signed_time;
        String appid;
        String contract_termination_remark;
        /**
         * result_code and return_code are Strings, so compare them with equals; == tests identity.
         */
        String result_code;
        String return_code;
        int plan_id;
        int  contract_state;

        /**
         * Takes all twenty fields in their declaration order. Fifteen of them are String, so
         * adjacent Strings passed in swapped order still compile.
         */
        public SignBean(String contract_expired_time, String contract_id, String openid, String sign, int err_code, String err_code_des, String change_type, String mch_id, String sub_mch_id, String contract_terminated_time, int contract_termination_mode, String contract_display_account, long request_serial, String contract_signed_time, String appid, String contract_termination_remark, String result_code, String return_code, int plan_id, int contract_state) {
            this.contract_expired_time = contract_expired_time;
            this.contract_id = contract_id;
            this.openid = openid;
            this.sign = sign;
            this.err_code = err_code;
            this.err_code_des = err_code_des;
            this.change_type = change_type;
            this.mch_id = mch_id;
            this.sub_mch_id = sub_mch_id;
            this.contract_terminated_time = contract_terminated_time;
            this.contract_termination_mode = contract_termination_mode;
            this.contract_display_account = contract_display_account;
            this.request_serial = request_serial;
            this.contract_signed_time = contract_signed_time;
            this.appid = appid;
            this.contract_termination_remark = contract_termination_remark;
            this.result_code = result_code;
            this.return_code = return_code;
            this.plan_id = plan_id;
            this.contract_state = contract_state;
        }

        /**
         * The getters and setters below are sorted by name, not by field order, and each of the
         * twenty fields has exactly one of each.
         */
        public String getAppid() {
            return appid;
        }

        public String getChange_type() {
            return change_type;
        }

        public String getContract_display_account() {
            return contract_display_account;
        }

        public String getContract_expired_time() {
            return contract_expired_time;
        }

        public String getContract_id() {
            return contract_id;
        }

        public String getContract_signed_time() {
            return contract_signed_time;
        }

        public int getContract_state() {
            return contract_state;
        }

        public String getContract_terminated_time() {
            return contract_terminated_time;
        }

        public int getContract_termination_mode() {
            return contract_termination_mode;
        }

        public String getContract_termination_remark() {
            return contract_termination_remark;
        }

        public int getErr_code() {
            return err_code;
        }

        public String getErr_code_des() {
            return err_code_des;
        }

        public String getMch_id() {
            return mch_id;
        }

        public String getOpenid() {
            return openid;
        }

        public int getPlan_id() {
            return plan_id;
        }

        public long getRequest_serial() {
            return request_serial;
        }

        public String getResult_code() {
            return result_code;
        }

        public String getReturn_code() {
            return return_code;
        }

        public String getSign() {
            return sign;
        }

        public String getSub_mch_id() {
            return sub_mch_id;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setChange_type(String change_type) {
            this.change_type = change_type;
        }

        public void setContract_display_account(String contract_display_account) {
            this.contract_display_account = contract_display_account;
        }

        public void setContract_expired_time(String contract_expired_time) {
            this.contract_expired_time = contract_expired_time;
        }

        public void setContract_id(String contract_id) {
            this.contract_id = contract_id;
        }

        public void setContract_signed_time(String contract_signed_time) {
            this.contract_signed_time = contract_signed_time;
        }

        public void setContract_state(int contract_state) {
            this.contract_state = contract_state;
        }

        public void setContract_terminated_time(String contract_terminated_time) {
            this.contract_terminated_time = contract_terminated_time;
        }

        public void setContract_termination_mode(int contract_termination_mode) {
            this.contract_termination_mode = contract_termination_mode;
        }

        public void setContract_termination_remark(String contract_termination_remark) {
            this.contract_termination_remark = contract_termination_remark;
        }

        public void setErr_code(int err_code) {
            this.err_code = err_code;
        }

        public void setErr_code_des(String err_code_des) {
            this.err_code_des = err_code_des;
        }

        public void setMch_id(String mch_id) {
            this.mch_id = mch_id;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setPlan_id(int plan_id) {
            this.plan_id = plan_id;
        }

        /**
         * The parameter name differs from the field, so request_serial needs no this qualifier.
         */
        public void setRequest_serial(long serial) {
            request_serial = serial;
        }

        public void setResult_code(String result_code) {
            this.result_code = result_code;
        }

        public void setReturn_code(String return_code) {
            this.return_code = return_code;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setSub_mch_id(String sub_mch_id) {
            this.sub_mch_id = sub_mch_id;
        }
    }
}
