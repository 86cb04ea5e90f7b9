/*
 * Background thread that batches key-up events for ControllerServiceImpl. addEvent queues a
 * key-up; the run loop takes one, waits intervalTime milliseconds, then drains everything that
 * arrived meanwhile and passes the batch to a single sendKeyUpEvents call. removeEvent can drop a
 * key-up that is still queued, and close ends the loop.
 */
package com.brisato.lib.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class KeyUpDispatch extends Thread{
    private BlockingQueue<ControllerKeyEvent>  queue;
    private boolean isRun = true;
    private ControllerServiceImpl mService;
    private List<ControllerKeyEvent> comblist;
    private long intervalTime = 25;
    
    public KeyUpDispatch(ControllerServiceImpl service) {
        // The capacity is 1024, so once the queue is full, addEvent's offer returns false instead
        // of blocking.
        queue = new LinkedBlockingQueue<ControllerKeyEvent>(1024);
        mService = service;
        comblist = new ArrayList<ControllerKeyEvent>(); 
    }

    public void run() {
        while (isRun) {
            try {
                // Blocks until an event arrives; close() offers a placeholder event to wake this
                // call.
                ControllerKeyEvent event = queue.take();
                if (!isRun) break;
                
                // wait a moment so key-ups arriving together are sent in one batch
                Thread.sleep(intervalTime);
                
                // Holding the queue lock while draining and sending keeps removeEvent out between
                // the two steps. The event already taken is no longer in the queue, so removeEvent
                // cannot cancel it.
                synchronized (queue) {
                    if (event != null) {
                        comblist.clear();
                        comblist.add(event);
                        queue.drainTo(comblist);
                        mService.sendKeyUpEvents(comblist.toArray(new ControllerKeyEvent[comblist.size()]));
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean addEvent(int playerOrder, int keycode) {
        if (!isRun) {
            return false;
        }
        
        ControllerKeyEvent event = new ControllerKeyEvent(1, keycode, playerOrder);
        return queue.offer(event);
    }

    public void removeEvent(int playerOrder, int keycode) {
        synchronized (queue) {
            // Matches by equals against a new event with type 1 and the same keycode and player.
            ControllerKeyEvent event = new ControllerKeyEvent(1, keycode, playerOrder);
            queue.remove(event);
        }
    }

    public void close() {
        isRun = false;
        // The placeholder wakes a blocked take(), so run re-checks isRun and exits without sending
        // it.
        queue.offer(new ControllerKeyEvent());
    }
    
    public void setIntervalTime (long time) {
        intervalTime = time;
    }

    public boolean isRun() {
        return isRun;
    }
    
}
