/*
 * Serializable value object for one tenant, holding its id, number, name and type plus two further
 * Long values. All are set through the constructor and can be changed by setters.
 */
package cn.com.syrabex.tripbus.bean;

import java.io.Serializable;

public class Tenant implements Serializable {

    /**
     * Boxed Long fields can hold null, unlike long, so callers must check before unboxing.
     */
    private Long id;
    private String tenantNo;
    private String tenantName;
    private Long defaultUser;
    private Long defaultRole;
    private String tenantType;

    /**
     * Arguments are positional: tenantNo and tenantName are both String, and defaultUser and
     * defaultRole are both Long. Swapping either pair still compiles and stores the values in the
     * wrong fields.
     */
    public Tenant(Long id, String tenantNo, String tenantName, Long defaultUser, Long defaultRole, String tenantType) {
        this.id = id;
        this.tenantNo = tenantNo;
        this.tenantName = tenantName;
        this.defaultUser = defaultUser;
        this.defaultRole = defaultRole;
        this.tenantType = tenantType;

    }

    public Long getDefaultRole() {
        return defaultRole;
    }

    public Long getDefaultUser() {
        return defaultUser;
    }

    public Long getId() {
        return id;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getTenantNo() {
        return tenantNo;
    }

    public String getTenantType() {
        return tenantType;
    }

    public void setDefaultRole(Long defaultRole) {
        this.defaultRole = defaultRole;
    }

    public void setDefaultUser(Long defaultUser) {
        this.defaultUser = defaultUser;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public void setTenantNo(String tenantNo) {
        this.tenantNo = tenantNo;
    }

    public void setTenantType(String tenantType) {
        this.tenantType = tenantType;
    }
}
