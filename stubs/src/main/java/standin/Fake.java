// Stand-in objects for interfaces of the served JDA and LuckPerms APIs: a proxy answers each call
// through the given answer; a default method the answer leaves alone runs as the API wrote it.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class Fake {
    /** Returned by an answer that leaves the call to the interface's default method. */
    static final Object DEFAULT = new Object();

    interface Answer {
        Object answer(Object self, Method method, Object[] args) throws Throwable;
    }

    private Fake() {}

    static <T> T of(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object[] given = args == null ? new Object[0] : args;
            Object result = answer.answer(proxy, method, given);
            if (result != DEFAULT) return result;
            if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
            return switch (method.getName()) {
                case "equals" -> proxy == given[0];
                case "hashCode" -> System.identityHashCode(proxy);
                case "toString" -> type.getSimpleName();
                default -> throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
            };
        }));
    }
}
