/*
 * Stand-in for the JueFeng (JF) SDK: a role snapshot (type 1 created, 2 entered, 3 levelled up, 4 left).
 */
package com.juefeng.sdk.juefengsdk.services.bean;

public class JfRoleInfo {
    private String type;
    private String serverName;
    private String serverId;
    private String roleName;
    private String roleId;
    private String partyId;
    private String partyName;
    private String gameRoleLevel;
    private String attach;
    private String experience;
    private long roleCreateTime;
    private int vipLevel;
    private int gameRolePower;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setGameRoleLevel(String gameRoleLevel) {
        this.gameRoleLevel = gameRoleLevel;
    }

    public String getGameRoleLevel() {
        return gameRoleLevel;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getAttach() {
        return attach;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getExperience() {
        return experience;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setGameRolePower(int gameRolePower) {
        this.gameRolePower = gameRolePower;
    }

    public int getGameRolePower() {
        return gameRolePower;
    }
}
