// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** How a JavaScript call reaches a native module: its @ReactMethod of that name, whatever its access. */
public class JavaModuleWrapper {
  private final NativeModule module;

  public JavaModuleWrapper(NativeModule module) {
    this.module = module;
  }

  public void invoke(String methodName, Object... args) throws Throwable {
    for (Method method : module.getClass().getDeclaredMethods()) {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
        method.setAccessible(true);
        try {
          method.invoke(module, args);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
        return;
      }
    }
    throw new NoSuchMethodException(module.getName() + "." + methodName);
  }
}
