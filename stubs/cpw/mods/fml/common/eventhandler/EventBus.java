// Stand-in for FML 1.7.10's EventBus: only the members the mod and the stand-in host call.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Delivers an event to every registered listener method whose parameter type is the event's
 * class or a superclass of it, in priority order, then registration order.
 */
public class EventBus {
    private static final class Listener {
        final Object target;
        final Method method;
        final Class<?> eventType;
        final EventPriority priority;
        final boolean receiveCanceled;
        final long order;

        Listener(Object target, Method method, SubscribeEvent annotation, long order) {
            this.target = target;
            this.method = method;
            this.eventType = method.getParameterTypes()[0];
            this.priority = annotation.priority();
            this.receiveCanceled = annotation.receiveCanceled();
            this.order = order;
        }
    }

    private static final Comparator<Listener> ORDER = new Comparator<Listener>() {
        @Override
        public int compare(Listener a, Listener b) {
            int byPriority = a.priority.compareTo(b.priority);
            return byPriority != 0 ? byPriority : Long.compare(a.order, b.order);
        }
    };

    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /** Sorted, never modified in place: post iterates a stable snapshot. */
    private volatile List<Listener> listeners = Collections.emptyList();
    private long nextOrder;

    public synchronized void register(Object target) {
        if (!registered.add(target)) {
            return;
        }
        List<Listener> updated = new ArrayList<Listener>(listeners);
        for (Method method : target.getClass().getMethods()) {
            // Only annotations on the methods that getMethods returns count here; FML also
            // registers an override whose superclass or interface declaration carries
            // @SubscribeEvent.
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                registered.remove(target);
                throw new IllegalArgumentException("@SubscribeEvent method " + method
                        + " must take exactly one Event parameter");
            }
            method.setAccessible(true);
            updated.add(new Listener(target, method, annotation, nextOrder++));
        }
        Collections.sort(updated, ORDER);
        listeners = Collections.unmodifiableList(updated);
    }

    public synchronized void unregister(Object target) {
        if (!registered.remove(target)) {
            return;
        }
        List<Listener> updated = new ArrayList<Listener>(listeners.size());
        for (Listener listener : listeners) {
            if (listener.target != target) {
                updated.add(listener);
            }
        }
        listeners = Collections.unmodifiableList(updated);
    }

    /** Returns true when the event ended cancelled. */
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (!listener.eventType.isInstance(event)) {
                continue;
            }
            if (event.isCanceled() && !listener.receiveCanceled) {
                continue;
            }
            try {
                listener.method.invoke(listener.target, event);
            } catch (InvocationTargetException e) {
                // Listener exceptions are rethrown directly here; FML's bus first passes them to
                // its exception handler, which logs them, and then rethrows.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCanceled();
    }
}
