/* Stand-in for the JVerification SDK (not served): events of the operator's authorisation page. */
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int code, String event);
}
