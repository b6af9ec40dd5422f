// Stand-in for the Kingdee Cosmic platform's DispatchServiceHelper: calls an app's business service by name. The
// services are registered by the modules that hold them, in a plain resource file `services.properties` at the root
// of the classpath (every such file is read): one line per service, "<appId>.<ServiceName>=<class name>". The
// class is created with its no-arg constructor and the public method of that name taking as many arguments is
// called; an argument that does not fit the parameter type travels as JSON, as between the platform's services.
// Each call is recorded as "[service] app.Service.method(args)".
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import com.alibaba.fastjson.JSON;

import kd.bos.host.FormView;
import kd.bos.host.Recorder;

public class DispatchServiceHelper {

    public static final String REGISTRATION = "services.properties";

    private DispatchServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Object[] args = params == null ? new Object[0] : params;
        Recorder.add("[service] " + appId + "." + serviceName + "." + methodName + show(args));
        String className = registered(appId + "." + serviceName);
        if (className == null) {
            throw new IllegalStateException("no business service " + appId + "." + serviceName + " (cloud " + cloudId
                    + ") is registered in any " + REGISTRATION);
        }
        try {
            Class<?> cls = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            Method method = find(cls, methodName, args);
            Object target = Modifier.isStatic(method.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
            Class<?>[] types = method.getParameterTypes();
            Object[] actual = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                actual[i] = fit(args[i], types[i]);
            }
            return (T) method.invoke(target, actual);
        } catch (InvocationTargetException e) {
            throw DispatchServiceHelper.<RuntimeException>rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot call " + className + "." + methodName, e);
        }
    }

    /** The class registered for "app.Service", or null. */
    public static String registered(String name) {
        return registered(REGISTRATION, name);
    }

    /** The class registered under the name in every resource file of that name on the classpath, or null. */
    public static String registered(String registration, String name) {
        try {
            Enumeration<URL> files = Thread.currentThread().getContextClassLoader().getResources(registration);
            while (files.hasMoreElements()) {
                Properties p = new Properties();
                try (InputStream in = files.nextElement().openStream()) {
                    p.load(in);
                }
                String cls = p.getProperty(name);
                if (cls != null && !cls.trim().isEmpty()) {
                    return cls.trim();
                }
            }
            return null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method find(Class<?> cls, String name, Object[] args) throws NoSuchMethodException {
        List<Method> candidates = new ArrayList<>();
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                candidates.add(m);
            }
        }
        for (Method m : candidates) {
            boolean fits = true;
            for (int i = 0; i < args.length && fits; i++) {
                fits = args[i] == null ? !m.getParameterTypes()[i].isPrimitive() : box(m.getParameterTypes()[i]).isInstance(args[i]);
            }
            if (fits) {
                return m;
            }
        }
        if (candidates.isEmpty()) {
            throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.length + " arguments");
        }
        return candidates.get(0);
    }

    private static Object fit(Object arg, Class<?> type) {
        if (arg == null || box(type).isInstance(arg)) {
            return arg;
        }
        String json = arg instanceof String ? (String) arg : JSON.toJSONString(arg);
        if (type == String.class) {
            return json;
        }
        return JSON.parseObject(json, type);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        return Object.class;
    }

    private static String show(Object[] args) {
        List<String> items = new ArrayList<>();
        Arrays.stream(args).forEach(a -> items.add(a instanceof String || a == null || a instanceof Number ? FormView.show(a) : JSON.toJSONString(a)));
        return "(" + String.join(", ", items) + ")";
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable t) throws E {
        throw (E) t;
    }
}
