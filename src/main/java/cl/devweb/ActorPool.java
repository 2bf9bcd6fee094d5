/*
 * Keeps a fixed set of actors in two doubly linked lists, a free list and a used list, built from
 * the actors' own next and prev links. The constructor chains the given array into the free list.
 * getNextFree moves the free head to the used tail; when nothing is free, it hands out used actors
 * again, starting from the oldest. release unlinks an actor and appends it to the free tail. Each
 * actor has one pair of links, so it sits in one list at a time, and callers walk the used list
 * from getFirstUsed.
 */
package cl.devweb;

public class ActorPool {

    private Actor firstFree;
    private Actor lastFree;
    private Actor firstUsed;
    /**
     * oldestUsed is the next used actor to hand out again when the free list is empty; it moves
     * forward along the used list and becomes null past its tail.
     */
    private Actor oldestUsed, lastUsed;
    // Constructor
    // 
    // @param initObjects Initial objects to place in the pool. The array is
    // used and will remain as is.
    //
    public ActorPool(Actor[] initObjects) {
        // An array of fewer than two actors leaves every list null, so the pool starts empty.
        if (initObjects == null || initObjects.length < 2) {
            return;
        }
        firstFree = initObjects[0];
        lastFree = initObjects[initObjects.length - 1];
        for (int i = 0; i < initObjects.length; i++) {
            if (i < (initObjects.length - 1)) {
                initObjects[i].setNextLinked(initObjects[i + 1]);
            } else {
                initObjects[i].setNextLinked(null);
            }
            if (i > 0) {
                initObjects[i].setPrevLinked(initObjects[i - 1]);
            } else {
                initObjects[i].setPrevLinked(null);
            }
        }
    }

    /**
     * Takes an actor off the free list, or reuses the oldest used one if the
     * free list is empty.
     *
     * @return the actor to use
     */
    public Actor getNextFree() {
        Actor actorToReturn;
        if (firstFree != null) {
            if (firstFree.getNextLinked() != null) {
                firstFree.getNextLinked().setPrevLinked(null);
            }
            // Saved before the next link is cleared, because it becomes the new free head.
            Actor newFirstFree = firstFree.getNextLinked();
            firstFree.setNextLinked(null); //new last used

            if (lastUsed != null) {
                firstFree.setPrevLinked(lastUsed);
                lastUsed.setNextLinked(firstFree);
            }
            lastUsed = firstFree;
            if (oldestUsed == null) {
                oldestUsed = firstFree;
            }
            if (firstUsed == null) {
                firstUsed = firstFree;
            }
            if (lastFree == firstFree) {
                lastFree = null;
            }
            actorToReturn = firstFree;
            firstFree = newFirstFree;
            return actorToReturn;
        }
        // With the free list empty, the actor handed out stays where it is in the used list. With
        // used list A, B, C and oldestUsed at A, three calls return A, B and C; oldestUsed is then
        // null, and the next call restarts at firstUsed.
        actorToReturn = oldestUsed;
        if (oldestUsed == null) {
            oldestUsed = firstUsed;
            actorToReturn = oldestUsed;
        }
        oldestUsed = oldestUsed.getNextLinked();

        return actorToReturn;
    }

    public void dump() {
        System.out.print("FREE LIST: ");
        Actor a;
        for (a = firstFree; a != null; a = a.getNextLinked()) {
            System.out.print("{" + a + "} ");
        }
        System.out.println("");
        System.out.print("USED LIST: ");
        for (a = firstUsed; a != null; a = a.getNextLinked()) {
            System.out.print("{" + a + "} ");
        }
        System.out.println("");
        System.out.println("LastUsed: {" + lastUsed + "} OldestUsed: {"
                + oldestUsed + "} firstUsed: {" + firstUsed + "} LastFree: {" + lastFree + "} firstFree: {" + firstFree + "}");
    }

    /**
     * Adds an object to the free list.
     *
     * @param actorToRelease The actor (previously returned by getNextFree) that should be
     * freed
     */
    public void release(Actor actorToRelease) {
        if (actorToRelease.getPrevLinked() != null) {
            actorToRelease.getPrevLinked().setNextLinked(actorToRelease.getNextLinked());
        }
        if (actorToRelease.getNextLinked() != null) {
            actorToRelease.getNextLinked().setPrevLinked(actorToRelease.getPrevLinked());
        }

        // These checks read the actor's old next and prev links, so they must run before next is
        // cleared below, or the used-list heads and tail would not move to its neighbours.
        if (oldestUsed == actorToRelease) {
            oldestUsed = actorToRelease.getNextLinked();
        }
        if (firstUsed == actorToRelease) {
            firstUsed = actorToRelease.getNextLinked();
        }
        if (lastUsed == actorToRelease) {
            lastUsed = actorToRelease.getPrevLinked();
        }
        actorToRelease.setNextLinked(null);
        // An empty free list takes the actor as its head; otherwise the actor is appended after
        // lastFree.
        if (firstFree == null) {
            firstFree = actorToRelease;
            actorToRelease.setPrevLinked(null);
        }
        if (lastFree != null) {
            actorToRelease.setPrevLinked(lastFree);
            lastFree.setNextLinked(actorToRelease);
        } else {
            actorToRelease.setPrevLinked(null);
        }
        lastFree = actorToRelease;
    }

    public Actor getFirstUsed() {
        return firstUsed;
    }
} // End ActorPool
