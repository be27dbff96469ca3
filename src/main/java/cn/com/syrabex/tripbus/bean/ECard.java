/*
 * Serializable holder for one card account: its identifiers, key strings, contract and pay-type
 * text, a BigDecimal balance, the owning Tenant and a UserExtendsResponse, all read and replaced
 * through plain getters and setters.
 */
package cn.com.syrabex.tripbus.bean;

import cn.com.syrabex.tripbus.model.UserExtendsResponse;

import java.io.Serializable;
import java.math.BigDecimal;

public class ECard implements Serializable {

    /**
     * Boxed Long, so it can hold null when no id has been assigned.
     */
    private Long id;
    private String privateKey;       // 私钥
    private String publicKey;        // 公钥
    private String openid;
    private String subOpenid;
    private String contractId;       // 签约ID
    private String cus;
    private String defaultPayType;   // 支付方式
    /**
     * Compare balances with compareTo, not equals. BigDecimal.equals also checks scale, so new
     * BigDecimal("1.0") and new BigDecimal("1.00") are not equal, though compareTo returns 0.
     */
    private BigDecimal balance;      // 余额
    /**
     * Tenant is Serializable too, so it is written out with the card; changing its fields changes
     * the serialized form of both classes.
     */
    private Tenant tenant;           // 租户
    private UserExtendsResponse userExtends;

    /**
     * Arguments are positional, and publicKey comes before privateKey here, the reverse of the
     * field order. Both are String, so a swapped call still compiles.
     */
    public ECard(Long id, String publicKey, String privateKey, String openid, String subOpenid, String contractId, String cus, String defaultPayType, BigDecimal balance, Tenant tenant, UserExtendsResponse userExtends) {
        this.id = id;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.openid = openid;
        this.subOpenid = subOpenid;
        this.contractId = contractId;
        this.cus = cus;
        this.defaultPayType = defaultPayType;
        this.balance = balance;
        this.tenant = tenant;
        this.userExtends = userExtends;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public String getContractId() {
        return contractId;
    }

    public String getCus() {
        return cus;
    }

    public String getDefaultPayType() {
        return defaultPayType;
    }



    public Long getId() {
        return id;
    }

    public String getOpenid() {
        return openid;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSubOpenid() {
        return subOpenid;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public UserExtendsResponse getUserExtends() {
        return userExtends;
    }

    /**
     * BigDecimal is immutable, so arithmetic on the caller's instance yields new objects and never
     * alters the stored balance.
     */
    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setCus(String cus) {
        this.cus = cus;
    }

    public void setDefaultPayType(String defaultPayType) {
        this.defaultPayType = defaultPayType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setSubOpenid(String subOpenid) {
        this.subOpenid = subOpenid;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public void setUserExtends(UserExtendsResponse userExtends) {
        this.userExtends = userExtends;
    }
}
