/*
 * Keeps one registered instance per concrete subclass in a shared map. Every constructor call
 * records itself under its runtime class. getInstance returns the recorded object, or builds one
 * reflectively with the no-argument constructor.
 */
package baseframe.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 单例基类，每个子类一个实例
 */
public class Singleton {
    private static final Map<Class<?>, Singleton> instances = new HashMap<>();

    // 每次构造都登记为该类的实例，子类自己的get_instance()创建的对象也由getInstance返回
    protected Singleton() {
        // Java monitors are reentrant, so getInstance can hold this same lock while newInstance
        // runs this constructor, and it does not deadlock.
        synchronized (instances) {
            instances.put(getClass(), this);
        }
    }

    public static Singleton getInstance(Class<? extends Singleton> cls) {
        synchronized (instances) {
            Singleton instance = instances.get(cls);
            if (instance == null) {
                try {
                    // newInstance runs the constructor, which registers the new object in the map,
                    // so no put is needed here. A class without an accessible no-argument
                    // constructor ends in a RuntimeException.
                    instance = cls.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return instance;
        }
    }
}
