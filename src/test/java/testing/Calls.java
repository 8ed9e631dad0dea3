package testing;

import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Calls a module's method as JavaScript does, with a promise last; records how it settled. */
public final class Calls {
    public static List<Object> withPromise(NativeModule module, String method, Object... args) throws Throwable {
        List<Object> settled = new ArrayList<>();
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = new PromiseImpl(values -> settled.add(values[0]), values -> settled.addAll(Arrays.asList(values)));
        new JavaModuleWrapper(module).invoke(method, all);
        return settled;
    }
}
