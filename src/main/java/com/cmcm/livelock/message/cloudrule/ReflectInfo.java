package com.cmcm.livelock.message.cloudrule;

/**
 * One rule command: which object kind it runs on (0 StaticCommandMethod, 1 NotificationMethod),
 * the method to call and its parameter types. Target and arguments are bound by the parser.
 */
public class ReflectInfo {

    private final int type;
    private final String methodName;
    private final Class[] paramTypes;
    private Object target;
    private Object[] args;

    public ReflectInfo(int type, String methodName, Class[] paramTypes) {
        this.type = type;
        this.methodName = methodName;
        this.paramTypes = paramTypes;
    }

    public int getType() {
        return type;
    }

    public String getMethodName() {
        return methodName;
    }

    public Class[] getParamTypes() {
        return paramTypes;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }
}
