/*
 * Maps "processName/userId" keys to live records; the map is read and changed only under the
 * ProcessBroker's lock. attach sets a record's client, releases waiters, then queues registration
 * of its static receivers on the main looper. kill marks a record dead and removes it, so the next
 * startProcess for that key builds a new one.
 */
package app.broker;

import java.util.HashMap;

import app.receiver.ReceiverRegistrationTask;

/**
 * The running guest processes, keyed by process name and user.
 */
public class ProcessRegistry {
    public final ProcessBroker service;
    public final HashMap<String, AppRecord> records = new HashMap<>();

    public ProcessRegistry(ProcessBroker service) {
        this.service = service;
    }

    /**
     * The key of a process's record in records.
     */
    public static String key(String processName, int userId) {
        // For example, process "p:remote" and user 10 give "p:remote/10".
        return processName + "/" + userId;
    }

    /**
     * The process's client is attached: waiters are released and its static receivers registered.
     */
    public void attach(AppRecord record, ProcessClient client) {
        synchronized (service) {
            record.client = client;
        }
        // Opened only after client is stored, so a waiter that wakes always finds a non-null
        // client.
        record.attachCondition.open();
        // Posted, not run inline, so receiver registration happens later on the main looper's
        // thread, after attach has returned.
        service.receiverRegistry.handler.post(new ReceiverRegistrationTask(this, record));
    }

    public void kill(AppRecord record) {
        synchronized (service) {
            record.killed = true;
            // The record object keeps its client; only its map entry goes.
            records.remove(key(record.processName, record.userId));
        }
    }
}
