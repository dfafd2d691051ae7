/*
 * Evaluates a cloud rule condition written in prefix form, where each command key is followed by
 * its arguments, by reflectively calling the methods registered in CommandRegistry. Tokens are
 * pushed onto a call stack and then popped one by one onto a result stack. Whenever a command
 * lands on top, prepare pops it together with as many constants as it takes, invokes it, and
 * pushes the result back as a constant. Type 1 commands read the notification passed to
 * initNotification, which is held in a static field shared by every evaluation.
 */
package com.cmcm.livelock.message.cloudrule;

import android.text.TextUtils;

import com.alterel.app.util.ReflectUtils;
import com.cmcm.livelock.message.model.AbstractNotificationMessage;
import com.cmcm.livelock.message.model.NotificationMethod;

import java.util.ArrayList;
import java.util.Stack;

public class MsgRuleGrammerParser {
    private static NotificationMethod mNotificationMethod;
    private static StaticCommandMethod mStaticMethod = new StaticCommandMethod();

    public static final String RETURN_TYPE_BOOLEAN = "boolean";
    public static final String RETURN_TYPE_STRING = "String";

    public static void initNotification(AbstractNotificationMessage notification) {
        if (notification != null) {
            mNotificationMethod = new NotificationMethod(notification);
        }
    }

    // Evaluates a backtick-separated prefix expression: "$" marks a command key, "%" a constant value.
    public static Object parseRule(String condition, String returnType) throws Exception {
        Object result = null;

        if (TextUtils.isEmpty(condition) && RETURN_TYPE_BOOLEAN.equals(returnType)) {
            throw new Exception("condition cannot be null！");
        }

        if (TextUtils.isEmpty(condition) && RETURN_TYPE_STRING.equals(returnType)) {
            return null;
        }

        // Example: $C7`$C5`%abc`%true means OR(isNull("abc"), true). Evaluated right to left, C5
        // pops %abc and pushes %false, then C7 pops %false and %true and pushes %true, so the
        // result is Boolean true.
        final Stack<String> callStack = new Stack<String>();
        final Stack<String> resultStack = new Stack<String>();
        // Every token must start with $ or %; anything else, including the empty token produced by
        // doubled backticks, aborts the whole condition.
        final String[] commands = condition.split("`");
        for (int i = 0; i < commands.length; i++) {
            final String conditionPart = commands[i];
            if (conditionPart.startsWith("$") || conditionPart.startsWith("%")) {
                callStack.push(commands[i]);
            } else {
                throw new Exception("condition [" + condition + "] exists unreasonable element : " + conditionPart);
            }
        }

        while (!callStack.isEmpty()) {
            resultStack.push(callStack.pop());

            if (resultStack.peek().startsWith("$")) {
                prepare(resultStack);
            }
        }

        // Exactly one constant must remain; leftover arguments or an unfinished command mean the
        // expression was not well formed.
        if (resultStack.size() == 1) {
            String resultStr = resultStack.peek().substring(1);
            result = resultStr;

            if (RETURN_TYPE_BOOLEAN.equals(returnType)) {
                if (!isBoolean(resultStr)) {
                    throw new Exception("The result is " + resultStr + ",cannot be parsed to boolean ! Error condition is : [" + condition + "]");
                } else {
                    result = Boolean.parseBoolean(resultStr);
                }
            } else if (RETURN_TYPE_STRING.equals(returnType)) {
                // The _Null marker, produced when an invoked method returned null, comes back to
                // the caller as a real null.
                if (isNull(resultStr)) {
                    result = null;
                } else {
                    result = resultStr;
                }
            } else {
                result = null;
            }
        } else {
            throw new Exception("resultStack hadn't be handled completely ! Error condition is : [" + condition + "]");
        }

        return result;
    }

    /**
     * Resolves the command's target from its type before invoking it. The ReflectInfo comes
     * straight from the registry, so its target and args are overwritten on every call with that
     * key.
     */
    private static void prepare(Stack<String> resultStack) throws Exception {
        final String key = resultStack.pop().substring(1);
        if (CommandRegistry.hasCommand(key)) {
            ReflectInfo reflectInfo = CommandRegistry.getCommand(key);
            if (reflectInfo.getType() == 0) {
                reflectInfo.setTarget(mStaticMethod);
            } else if (reflectInfo.getType() == 1) {
                if (mNotificationMethod != null) {
                    reflectInfo.setTarget(mNotificationMethod);
                } else {
                    throw new Exception("mNotificationMethod is not init");
                }
            }

            invokeMethod(resultStack, reflectInfo);
        } else {
            throw new Exception("couldn't find the matched method by key : " + key + "in StaticCommandMethod and NotificationMethod");
        }
    }

    private static void invokeMethod(Stack<String> resultStack, ReflectInfo reflectInfo) throws Exception {
        if (reflectInfo == null || reflectInfo.getTarget() == null || reflectInfo.getMethodName() == null) {
            throw new Exception("reflectInfo cannot be null");
        }

        int paramNum = 0;

        if (reflectInfo.getParamTypes() != null) {
            paramNum = reflectInfo.getParamTypes().length;

        }

        String[] params = new String[paramNum];

        // The first parameter is the constant nearest the command, so in $C10`%text`%regex the
        // source is text and the pattern is regex.
        for (int i = 0; i < params.length; i++) {
            if (resultStack.peek().startsWith("%")) {
                params[i] = resultStack.pop().substring(1);
            } else {
                throw new Exception("resultStack's top element '" + resultStack.peek() + "' should include constant symbol: % ");
            }
        }

        ArrayList<Object> args = new ArrayList<Object>();
        // Constants are converted by their text alone: true or false in any case become Boolean,
        // _Null becomes null, and anything else stays a String. An empty constant makes the method
        // return without invoking anything or pushing a result.
        for (String sItem : params) {
            if (TextUtils.isEmpty(sItem)) {
                return;
            }

            if (isBoolean(sItem)) {
                args.add(Boolean.parseBoolean(sItem));
            } else if (isNull(sItem)) {
                args.add(null);
            } else {
                args.add(sItem);
            }
        }

        reflectInfo.setArgs(args.toArray());
        try {
            Object result = ReflectUtils.invokeInheritedMethod(reflectInfo.getTarget(), reflectInfo
                    .getMethodName(), reflectInfo.getParamTypes(), reflectInfo.getArgs());
            // Results are stored back as text with the % prefix, so a returned Boolean false
            // becomes %false and can feed a later boolean parameter.
            resultStack.push("%" + (result == null ? "_Null" : result.toString()));
        } catch (Exception e) {
            throw new Exception("reflect error : " + e);
        }
    }

    private static boolean isNull(String str) {
        return !TextUtils.isEmpty(str) && "_Null".equals(str);
    }

    private static boolean isBoolean(String str) {
        return str != null && !str.equals("") && ("true".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str));
    }
}
