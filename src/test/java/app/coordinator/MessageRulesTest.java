/*
 * Checks how InfoCoordinator decides who receives a message and when. It covers repeated
 * registrations, leaving out the sender, urgent and synchronous sends, numeric keys and merging of
 * a must-respond list into a queued one. It also covers the progress and error messages the main
 * frame reacts to. Receivers record into CopyOnWriteArrayLists because deliveries arrive on other
 * threads while the test reads them.
 */
package app.coordinator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.curve2.AppLog;
import app.curve2.TaskRunner;
import app.model.ParamEntry;

class MessageRulesTest
{
    @Test
    void messagesReachEachRegisteredCallbackOnceButNotTheirSender()
    {
        AppFixture.start();
        List<String> got = new CopyOnWriteArrayList<>();
        PairCallback callback = (key, payload) -> got.add(key + "=" + payload);
        PairCallback sender = (key, payload) -> got.add("sender " + payload);
        // The same callback is registered twice for one key; the final size check proves it is
        // still called once per message.
        InfoCoordinator.register("990_Test", callback);
        InfoCoordinator.register("990_Test", callback);
        InfoCoordinator.register("990_Test", sender);
        // Registered with the int 5; the post below uses the long 5L and still reaches it as
        // "5=e".
        InfoCoordinator.register(5, callback);

        InfoCoordinator.post("990_Test", "a");
        AppFixture.waitUntil("delivery", () -> got.contains("990_Test=a") && got.contains("sender a"));
        // Negative retries with the urgent flag deliver on the calling thread, so the check below
        // needs no wait.
        MessageBuilder.of("990_Test", "b").setRetries(-3).markUrgent(true).send();
        assertTrue(got.contains("990_Test=b") && got.contains("sender b"), "-3 urgent runs before send returns");
        // The sender set as body is left out, so c reaches only the callback.
        MessageBuilder.of("990_Test", "c").setBody(sender).setRetries(0).setSync(true).send();
        InfoCoordinator.postWithPriority("990_Test", "d", -1, false);
        InfoCoordinator.post(5L, "e");
        // No one is registered for this key, so it must add nothing to got.
        InfoCoordinator.post("991_Nobody", "f");
        AppFixture.waitUntil("all delivered", () -> got.contains("990_Test=c") && got.contains("990_Test=d") && got.contains("sender d") && got.contains("5=e"));
        assertEquals(List.of("sender a", "sender b", "sender d"), got.stream().filter(s -> s.startsWith("sender")).sorted().toList());
        // The entries add up as a 2 + b 2 + c 1 + d 2 + e 1 = 8. A delivery per duplicate
        // registration, or c reaching the sender, would raise the count.
        assertEquals(8, got.size(), "registered once, delivered once: " + got);
    }

    /** 998_Progress drives the bar: a task started (index 0) with its text, steps added (2), its value set (1), then
     *  finished (3). */
    @Test
    void progressMessagesDriveTheBar()
    {
        app.config.ProgressTrackingBar bar = AppFixture.start().progressBar;
        InfoCoordinator.post("998_Progress", new ParamEntry("job", "Loading", 0, 10, 0));
        AppFixture.waitUntil("started", () -> "Loading".equals(bar.getString()) && bar.isBorderPainted());
        InfoCoordinator.post("998_Progress", new ParamEntry("job", null, 3, 0, 2));
        // Value 3 of the posted maximum 10 is scaled to the bar's own maximum; with a maximum of
        // 1000 the bar would read 300.
        AppFixture.waitUntil("three done", () -> bar.getValue() == 3 * bar.getMaximum() / 10);
        InfoCoordinator.post("998_Progress", new ParamEntry("job", null, 5, 0, 1));
        AppFixture.waitUntil("half done", () -> bar.getValue() == bar.getMaximum() / 2);
        InfoCoordinator.post("998_Progress", new ParamEntry("job", null, 0, 0, 3));
        AppFixture.waitUntil("finished", () -> !bar.isBorderPainted() && bar.getValue() == 0);
    }

    /** A list posted while the priority queue is busy, then another as ProjectLoadTask posts it (must respond): it joins
     *  the queued one and the post returns once that is delivered. */
    @Test
    void mustRespondListMergedIntoAQueuedOneReturns()
    {
        List<Object> got = new CopyOnWriteArrayList<>();
        // The slow callback keeps the priority queue busy, so the list posted next stays queued.
        InfoCoordinator.register("990_Slow", (key, payload) -> { got.add(key); TaskRunner.throttle(1, 1, 1000); });
        InfoCoordinator.register("990_List", (key, payload) -> got.add(payload));
        InfoCoordinator.postWithPriority("990_Slow", null, -1, false);
        AppFixture.waitUntil("the queue busy", () -> got.contains("990_Slow"));
        // A mutable list, so a later list for the same key can be merged into it.
        InfoCoordinator.postWithPriority("990_List", new ArrayList<>(List.of("a")), -1);
        // Fails if the must-respond post blocks for more than ten seconds instead of returning
        // once the merged list is delivered.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> InfoCoordinator.postWithFlags("990_List", List.of("b"), -1, true, true, false));
        // There is a single delivery of the merged list [a, b], after the slow message.
        assertEquals(List.of("990_Slow", List.of("a", "b")), got);
    }

    @Test
    void onlyErrorsPulseTheErrorsButton()
    {
        MainFrame frame = AppFixture.start();
        CloseGuard guard = new CloseGuard(frame);
        AppLog.sendWarning("just a warning");
        // Waiting until the warning is listed makes the next check meaningful: the guard stays
        // inactive even after the warning has been processed.
        AppFixture.waitUntil("warning listed", () -> frame.errorsTab.hasWarnings());
        assertFalse(guard.isActive());
        AppLog.sendError("an error");
        AppFixture.waitUntil("error listed", guard::isActive);
    }
}
