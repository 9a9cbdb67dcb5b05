package com.zebra.test;

import static org.junit.Assert.assertEquals;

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

    @Test(expected = TimeoutException.class)
    public void getWithTimeoutThrowsWhenNoValueIsSet() throws Exception {
        new MessageFuture<String>().get(50, TimeUnit.MILLISECONDS);
    }

    @Test(timeout = 5000)
    public void getWaitsForAValueSetByAnotherThread() throws Exception {
        final MessageFuture<String> future = new MessageFuture<>();
        new Thread(() -> future.setMsg("tttt")).start();
        assertEquals("tttt", future.get());
    }
}
