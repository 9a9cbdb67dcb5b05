/*
 * Tests for MessageFuture, a one-value future that threads block on until setMsg supplies the
 * value or cancel ends the wait. The cases cover a value set before get, a timed get with no
 * value, a value set from another thread, several blocked waiters, and cancellation.
 */
package com.zebra.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class MessageFutureTest {

    @Test
    public void getWithTimeoutReturnsAValueAlreadySet() throws Exception {
        MessageFuture<String> future = new MessageFuture<>();
        future.setMsg("tttt");
        assertEquals("tttt", future.get(1, TimeUnit.SECONDS));
    }

    /**
     * With no setMsg call, the timed get must give up after about 50 ms and throw TimeoutException
     * instead of returning null.
     */
    @Test(expected = TimeoutException.class)
    public void getWithTimeoutThrowsWhenNoValueIsSet() throws Exception {
        new MessageFuture<String>().get(50, TimeUnit.MILLISECONDS);
    }

    @Test(timeout = 5000)
    public void getWaitsForAValueSetByAnotherThread() throws Exception {
        final MessageFuture<String> future = new MessageFuture<>();
        // The value is set on a separate thread, so get() may be called before or after setMsg
        // runs, and both orders must return "tttt".
        new Thread(() -> future.setMsg("tttt")).start();
        assertEquals("tttt", future.get());
    }

    @Test(timeout = 5000)
    public void setMsgWakesEveryWaiter() throws Exception {
        final MessageFuture<String> future = new MessageFuture<>();
        FutureTask<String> first = new FutureTask<>(future::get);
        FutureTask<String> second = new FutureTask<>(future::get);
        new Thread(first).start();
        new Thread(second).start();
        // The pause gives both FutureTask threads time to block inside get() before the value is
        // set, so the test checks that one setMsg releases every blocked waiter.
        Thread.sleep(200);
        future.setMsg("tttt");
        assertEquals("tttt", first.get());
        assertEquals("tttt", second.get());
    }

    @Test(timeout = 5000)
    public void cancelWakesAWaiterAndIsDone() throws Exception {
        final MessageFuture<String> future = new MessageFuture<>();
        FutureTask<String> waiter = new FutureTask<>(future::get);
        new Thread(waiter).start();
        Thread.sleep(200);
        // cancel(true) must return true while no value is set. The blocked get() then throws
        // CancellationException, which FutureTask wraps in an ExecutionException.
        assertTrue(future.cancel(true));
        assertTrue(future.isDone());
        ExecutionException e = assertThrows(ExecutionException.class, waiter::get);
        assertTrue(e.getCause() instanceof CancellationException);
    }
}
