/*
 * A one-shot Future whose value another thread supplies through setMsg. One ReentrantLock guards
 * its state, and the isSetMsg condition wakes every waiter on setMsg or cancel. get blocks until a
 * non-null message arrives or the future is cancelled. The timed get waits once and then returns
 * the message, throws CancellationException, or throws TimeoutException.
 */
package com.zebra.test;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// 自己实现future
public class MessageFuture<T> implements Future<T> {
    private boolean done = false;
    private boolean cancle = false;
    private T msg = null;
    
    final Lock lock = new ReentrantLock();
    final Condition isSetMsg  = lock.newCondition();
    
    @Override
    public boolean cancel(boolean cancle) {
        lock.lock();
        try {
            if (done)
                return false;
            this.cancle = cancle;
            done = cancle;
            isSetMsg.signalAll();
            return cancle;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancle;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        lock.lock();
        try {
            // A null message counts as unset, so setMsg(null) leaves get blocked; the loop also
            // waits again after spurious wakeups.
            while (msg == null && !cancle)
                isSetMsg.await();
            if (cancle)
                throw new CancellationException();
            return msg;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        lock.lock();
        try {
            // Waits only once; if it wakes without a message, whether from timeout or otherwise, a
            // TimeoutException follows.
            if (msg == null && !cancle){
                isSetMsg.await(timeout, unit);
            }
            if (cancle)
                throw new CancellationException();
            if(msg != null)
                return msg;
            throw new TimeoutException();
        } finally {
            lock.unlock();
        }
    }

    /**
     * @param msg the msg to set
     */
    public void setMsg(T msg) {
        lock.lock();
        try{
            this.msg = msg;
            done = true;
            isSetMsg.signalAll();
        }finally{
            lock.unlock();
        }
    }
    
    /**
     * Demo: get blocks here for about 30 seconds until the helper thread sets the message.
     */
    public static void main(String[] args) throws Exception {
        final MessageFuture<String> future = new MessageFuture<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(30000);
                    future.setMsg("tttt");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
        
        String str = future.get();
        System.out.println(str);
    }
}
