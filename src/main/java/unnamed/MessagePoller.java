/*
 * Runs a background loop that empties ChatManager's pendingCommands queue, sending messages and
 * status changes or polling for incoming ones, and then waits pollDelay milliseconds on lock
 * before the next pass. start launches the thread once and on later calls cuts the current wait
 * short through notifyAll. Setting stopped ends the loop after the current pass or wait, and the
 * delay grows while passes send nothing.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MessagePoller implements Runnable {
    public ChatManager owner;
    private Thread worker;
    /**
     * Checked before each pass and after each wait; while it stays true a thread started anew by
     * start exits at once.
     */
    public boolean stopped = false;
    private Object lock = new Object();
    /**
     * Milliseconds passed to Object.wait between passes.
     */
    public int pollDelay = Config.minPollDelay; 
    
    public MessagePoller(ChatManager owner) {
        this.owner = owner;
    }

    public final void start() {
        if (worker != null && worker.isAlive()) {
            wake();
            return;
        }
        worker = new Thread(this);
        worker.start();
    }
    
    private void wake() {
        synchronized(lock) {
            try {
                lock.notifyAll();
            } catch(Exception ex) {
            }
        }
    }
    
    public final void run() {
        mainLoop: {
        while(!stopped) {
            drainQueue();
            synchronized(lock) {
                try {
                    lock.wait(pollDelay);
                } catch(Exception ex) {
                }
            }
            if(stopped)
                break mainLoop;
        } // while
        } // mainloop
    } // run

    /**
     * Entries are taken from the front in arrival order; any exception, such as a missing command
     * key, ends the pass, skips the delay update and leaves later entries queued. With, say, a
     * minimum of 1000 and a maximum of 8000, idle passes give 2000, 4000, then 8000, since 4000
     * doubled is not below 8000.
     */
    private void drainQueue() {
        try {
            boolean emptyQueue = false;
            boolean pollMessages = false;
            Vector queue = owner.pendingCommands;
            emptyQueue = queue.isEmpty();

            while(!queue.isEmpty()) {
                Hashtable entry = (Hashtable) queue.elementAt(0);
                queue.removeElementAt(0);

                String type = (String) entry.get("type");
                String command = (String) entry.get("command");
                // Only MSG and CST count as activity; an RCV poll alone lets the delay keep
                // growing.
                if(command.equals("MSG")) {
                    pollMessages = true;
                    String friendId = (String) entry.get("to-friend-id");
                    String content = (String) entry.get("content");
                    owner.sendMessage(type, friendId, content);
                } else if(command.equals("CST")) {
                    pollMessages = true;
                    String newStatus = (String) entry.get("im-new-status");
                    owner.sendStatus(type, newStatus);
                } else if(command.equals("RCV")) {
                    owner.pollMessages(type);
                }
            } // while

            // back off while nothing is sent, up to the maximum delay
            if(pollMessages)
                pollDelay = Config.minPollDelay;
            else if(pollDelay < Config.maxPollDelay &&
                    pollDelay * 2 < Config.maxPollDelay)
                pollDelay *= 2;
            else
                pollDelay = Config.maxPollDelay;

            // A receive poll is queued only after a pass that started with an empty queue, and it
            // runs on the next pass; one for each network switched on.
            if(!emptyQueue)
                return;

            // The account flags are read on each idle pass, so enabling a network takes effect on
            // the next such pass.
            if(owner.accountSettings.msnEnabled) {
                Hashtable entry = new Hashtable();
                entry.put("type", "MSN");
                entry.put("command", "RCV");
                queue.addElement(entry);
            }
            if(owner.accountSettings.yahooEnabled) {
                Hashtable entry = new Hashtable();
                entry.put("type", "YAHOO");
                entry.put("command", "RCV");
                queue.addElement(entry);
            }
        } catch(Exception ex) {
        }
    } // drainQueue
} // MessagePoller
