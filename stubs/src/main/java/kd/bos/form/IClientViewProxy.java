// Stand-in for the Kingdee Cosmic platform's IClientViewProxy: calls to the client's controls.
package kd.bos.form;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String methodName, Object... args);
}
