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
        // registerHandlers runs only after the superclass constructor has finished with the
        // descriptor.
        super("android.app.job.IJobScheduler");
        registerHandlers();
    }

    @Override
    public native HashMap<String, MethodHandler> c();

    /**
     * Inner, non-static classes, so every proxy instance needs an enclosing JobSchedulerStub
     * instance, unlike the Bluetooth proxies.
     */
    public class JobStartProxy extends JobProxyBase {
        static {
            u39fperationCompat.init0(20);
        }

        @Override
        public native boolean h(Object who, int which, Parcel in, Parcel out, int flags);
    }

    public class JobStopProxy extends JobProxyBase {
        static {
            u39fperationCompat.init0(22);
        }

        @Override
        public native boolean h(Object who, int which, Parcel in, Parcel out, int flags);
    }

    public class JobCancelProxy extends JobProxyBase {
        static {
            u39fperationCompat.init0(24);
        }

        @Override
        public native boolean h(Object who, int which, Parcel in, Parcel out, int flags);
    }

    public class JobPendingProxy extends JobProxyBase {
        static {
            u39fperationCompat.init0(10);
        }

        @Override
        public native boolean h(Object who, int which, Parcel in, Parcel out, int flags);
    }

    public class JobListProxy extends JobProxyBase {
        static {
            u39fperationCompat.init0(26);
        }

        @Override
        public native boolean h(Object who, int which, Parcel in, Parcel out, int flags);
    }

    public class JobScheduleProxy extends JobProxyBase {
        static {
            u39fperationCompat.init0(18);
        }

        @Override
        public native boolean h(Object who, int which, Parcel in, Parcel out, int flags);
    }

    /**
     * Shared base of the six job proxies; each subclass adds only its own h override. Java
     * initializes a superclass first, so this static block runs before any subclass's block.
     */
    public class JobProxyBase extends MethodHandler {
        static {
            u39fperationCompat.init0(12);
        }

        public native boolean i(Parcel parcel, Integer id);

        @Override
        public native String c();

        @Override
        public native void e(ArgumentSpec[] in, ArgumentSpec[] out);
    }
}
