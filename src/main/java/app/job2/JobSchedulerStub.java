/*
 * Binder stub for the job scheduler interface that registers six handlers by method name, one
 * inner class each. All six extend JobProxyBase and add only a handleTransaction that forwards to
 * MethodHandler. Apart from their static blocks, they differ only by class and map key.
 */
package app.job2;

import android.os.Parcel;

import androidx.core.os.u39fperationCompat;

import java.util.HashMap;

import binder.BinderStub;
import binder.MethodHandler;

import services.ArgumentSpec;

public class JobSchedulerStub extends BinderStub {
    static {
        u39fperationCompat.init0(97);
    }

    public JobSchedulerStub() {
        super("android.app.job.IJobScheduler");
        registerHandlers();
    }

    @Override
    public HashMap<String, MethodHandler> createMethodHandlers() {
        // Builds a new map and six new handler instances on every call, and each inner-class
        // handler is bound to this stub instance.
        HashMap<String, MethodHandler> handlers = new HashMap<>();
        handlers.put("enqueue", new JobStartProxy());
        handlers.put("notePendingUserRequestedAppStop", new JobStopProxy());
        handlers.put("cancel", new JobCancelProxy());
        handlers.put("getPendingJob", new JobPendingProxy());
        handlers.put("getAllPendingJobsInNamespace", new JobListProxy());
        handlers.put("scheduleAsPackage", new JobScheduleProxy());
        return handlers;
    }

    /**
     * Non-static inner class, so it can only be created through an enclosing JobSchedulerStub, as
     * createMethodHandlers does.
     */
    public class JobStartProxy extends JobProxyBase {
        static {
            u39fperationCompat.init0(20);
        }

        @Override
        public boolean handleTransaction(Object who, int which, Parcel in, Parcel out, int flags) {
            // Passes every transaction to MethodHandler unchanged; the five sibling classes below
            // do the same.
            return super.handleTransaction(who, which, in, out, flags);
        }
    }

    public class JobStopProxy extends JobProxyBase {
        static {
            u39fperationCompat.init0(22);
        }

        @Override
        public boolean handleTransaction(Object who, int which, Parcel in, Parcel out, int flags) {
            return super.handleTransaction(who, which, in, out, flags);
        }
    }

    public class JobCancelProxy extends JobProxyBase {
        static {
            u39fperationCompat.init0(24);
        }

        @Override
        public boolean handleTransaction(Object who, int which, Parcel in, Parcel out, int flags) {
            return super.handleTransaction(who, which, in, out, flags);
        }
    }

    public class JobPendingProxy extends JobProxyBase {
        static {
            u39fperationCompat.init0(10);
        }

        @Override
        public boolean handleTransaction(Object who, int which, Parcel in, Parcel out, int flags) {
            return super.handleTransaction(who, which, in, out, flags);
        }
    }

    public class JobListProxy extends JobProxyBase {
        static {
            u39fperationCompat.init0(26);
        }

        @Override
        public boolean handleTransaction(Object who, int which, Parcel in, Parcel out, int flags) {
            return super.handleTransaction(who, which, in, out, flags);
        }
    }

    public class JobScheduleProxy extends JobProxyBase {
        static {
            u39fperationCompat.init0(18);
        }

        @Override
        public boolean handleTransaction(Object who, int which, Parcel in, Parcel out, int flags) {
            return super.handleTransaction(who, which, in, out, flags);
        }
    }

    /**
     * Shared base of the six job proxies; each subclass adds only its own handleTransaction
     * override. Java initializes a superclass first, so this static block runs before any
     * subclass's block.
     */
    public class JobProxyBase extends MethodHandler {
        static {
            u39fperationCompat.init0(12);
        }

        /**
         * Writes the reply in binder result order: first the no-exception header, then the int. id
         * must not be null, because unboxing it for writeInt throws NullPointerException.
         */
        public boolean writeReply(Parcel parcel, Integer id) {
            // Answers a call here with that result, as the service would.
            parcel.writeNoException();
            parcel.writeInt(id);
            return true;
        }

        @Override
        public String getMethodName() {
            // None of the six subclasses override this, so each returns null; the name a handler
            // is reached by lives only in the createMethodHandlers map.
            return null;
        }

        @Override
        public void handleArguments(ArgumentSpec[] in, ArgumentSpec[] out) {
            super.handleArguments(in, out);
        }
    }
}
