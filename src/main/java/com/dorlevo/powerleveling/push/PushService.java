/*
 * Subclasses JPush's JCommonService without adding anything, so it behaves exactly as that base
 * service.
 */
package com.dorlevo.powerleveling.push;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
