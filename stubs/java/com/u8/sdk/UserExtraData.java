// Stand-in for the U8 SDK (channel sign-in and billing platform, not served by any registry):
// a role report, kept by name so that the report log shows it.
package com.u8.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserExtraData {

	private final Map<String, Object> values = new LinkedHashMap<>();

	public void setDataType(int dataType) { values.put("dataType", dataType); }
	public void setMoneyNum(int moneyNum) { values.put("moneyNum", moneyNum); }
	public void setRoleCreateTime(long roleCreateTime) { values.put("roleCreateTime", roleCreateTime); }
	public void setRoleID(String roleID) { values.put("roleID", roleID); }
	public void setRoleName(String roleName) { values.put("roleName", roleName); }
	public void setRoleLevel(String roleLevel) { values.put("roleLevel", roleLevel); }
	public void setRoleLevelUpTime(long roleLevelUpTime) { values.put("roleLevelUpTime", roleLevelUpTime); }
	public void setServerID(int serverID) { values.put("serverID", serverID); }
	public void setServerName(String serverName) { values.put("serverName", serverName); }

	@Override
	public String toString() {
		return values.toString();
	}
}
