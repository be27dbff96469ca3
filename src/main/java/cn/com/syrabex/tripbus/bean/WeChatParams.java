/*
 * Pairs a contract_code with a sub_mch_id, and does not implement Serializable.
 */
package cn.com.syrabex.tripbus.bean;

public class WeChatParams {

    String contract_code;
    String sub_mch_id;

    /**
     * Both parameters are String, so passing them in swapped order still compiles.
     */
    public WeChatParams(String contract_code, String sub_mch_id) {
        this.contract_code = contract_code;
        this.sub_mch_id = sub_mch_id;
    }

    public String getContract_code() {
        return contract_code;
    }

    public String getSub_mch_id() {
        return sub_mch_id;
    }

    public void setContract_code(String contract_code) {
        this.contract_code = contract_code;
    }

    public void setSub_mch_id(String sub_mch_id) {
        this.sub_mch_id = sub_mch_id;
    }
}
