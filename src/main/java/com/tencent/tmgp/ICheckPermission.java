/*
 * Declares one callback taking permission aliases, names, content text and a remind level.
 */
package com.tencent.tmgp;

import com.talverix.utility.PermissionUtil;

public interface ICheckPermission {

	public void CheckRuntimePermission(String[] alias, String[] names, String content, PermissionUtil.REMIND_LEVEL level);
}
