/*
 * Drives the CustomTPA plug-in through the stub server with console lines and ticks, and checks
 * what players are shown on standard output and what the plug-in logs. start redirects output,
 * hooks the logger and loads the built plug-in into a fresh server. Alice joins in the overworld
 * and Bob in the nether with ping 42, so every test begins from that state.
 */
package com.jalvivex.customtpa;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustomTPATest {
    private static final PrintStream CONSOLE = System.out;
    /**
     * The filter adds every message to logged and, because List.add returns true, still lets each
     * record through; each start swaps in a filter bound to that test's new list.
     */
    private static final Logger PLUGIN_LOG = Logger.getLogger("CustomTPA");
    private static final String SMALL_CAPS = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱᴛᴜᴠᴡxʏᴢ";
    private static final String NO_REQUEST = "Bob: you have no pending teleport requests.\n";
    private final ByteArrayOutputStream shown = new ByteArrayOutputStream();
    private final List<String> logged = new ArrayList<>();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // Autoflush with UTF-8, so small capitals reach the buffer whole before run decodes them.
        System.setOut(new PrintStream(shown, true, UTF_8));
        PLUGIN_LOG.setFilter(record -> logged.add(record.getMessage()));
        server = new Server();
        // target/classes must hold the built plug-in with its plugin.yml; loading enables it,
        // which logs the message the first test checks.
        server.load(new File("target/classes"));
        // Output from these joins is discarded, because every run starts by resetting the buffer.
        run("join Alice", "join Bob NETHER 42");
    }

    @AfterEach
    void restore() {
        System.setOut(CONSOLE);
    }

    /** Runs console lines, then ticks; returns what was shown, small capitals read as plain letters. */
    private String run(int ticks, String... lines) throws Exception {
        shown.reset();
        for (String line : lines) server.line(line);
        // Ticks follow all the lines, so a countdown started by a click among the lines begins
        // counting within this same call.
        for (int i = 0; i < ticks; i++) server.tick();
        String text = shown.toString(UTF_8);
        // Index i of SMALL_CAPS becomes 'a' + i, so its entries must follow the alphabet and each
        // must be a single char.
        for (int i = 0; i < 26; i++) text = text.replace(SMALL_CAPS.charAt(i), (char) ('a' + i));
        return text;
    }

    private String run(String... lines) throws Exception {
        return run(0, lines);
    }

    @Test
    void enablesWithItsCommandsForPlayersOnly() throws Exception {
        assertEquals(List.of("CustomTPA has been enabled!"), logged);
        // The console sender is not a Player, so each of the three commands is refused.
        assertEquals("CONSOLE: Only players can use this command.\n".repeat(3), run("/tpa Bob", "/tpahere Bob", "/tpaccept"));
    }

    @Test
    void tpaSendsARequest() throws Exception {
        assertEquals("Alice: tpa request sent to bob.\nBob: alice has sent you a tpa request. type /tpaccept to respond.\n",
                run("Alice: /tpa bob"));
    }

    @Test
    void requestsToNobodyOrYourselfAreRefused() throws Exception {
        assertEquals("Alice: player not found or offline.\n", run("Alice: /tpa Nobody"));
        assertEquals("Alice: player not found or offline.\n", run("quit Bob", "Alice: /tpahere Bob"));
        // ALICE still resolves to Alice, because the stub looks names up ignoring case, so the
        // self-request check fires.
        assertEquals("Alice: you cannot send a request to yourself.\n", run("Alice: /tpa ALICE"));
    }

    @Test
    void tpahereBringsTheTargetOnAccept() throws Exception {
        assertTrue(run("Alice: /tpahere Bob").endsWith("Bob: alice has sent you a tpahere request. type /tpaccept to respond.\n"));
        // Slot 16 accepts. The 61 ticks cover the one tick to the first title plus three 20-tick
        // steps, and Bob lands on Alice's overworld spot.
        assertTrue(run(61, "Bob: /tpaccept", "click Bob 16").contains("Bob: [teleported to NORMAL 0.0 64.0 0.0]\n"));
    }

    @Test
    void selectorClickSendsThatKindOfRequest() throws Exception {
        run("join Carol");
        // Bob and Carol fill slots 0 and 1 in join order, and Alice is left out, so the click on
        // slot 2 that follows finds nothing and shows nothing.
        assertEquals("Alice: [chest] select player (tpahere) (54 slots), 0 PLAYER_HEAD bob, 1 PLAYER_HEAD carol\n", run("Alice: /tpahere"));
        assertEquals("", run("click Alice 2"));
        assertTrue(run("click Alice 1").startsWith("Alice: tpahere request sent to carol.\n"));
        assertTrue(run("Alice: /tpa").startsWith("Alice: [chest] select player (tpa)"));
        assertTrue(run("click Alice 0").startsWith("Alice: tpa request sent to bob.\n"));
        // The menu is opened while Bob is online, and Bob leaves before his head is clicked.
        run("Alice: /tpa", "quit Bob");
        assertEquals("Alice: player is no longer online.\n", run("click Alice 0"));
    }

    @Test
    void tpacceptShowsTheRequester() throws Exception {
        run("Bob: /tpa Alice");
        assertEquals("Alice: [chest] accept request (27 slots), 10 RED_STAINED_GLASS_PANE reject request, 12 NETHERRACK dimension: nether, "
                + "13 PLAYER_HEAD bob, 14 FEATHER ping: 42, 16 LIME_STAINED_GLASS_PANE accept request\n", run("Alice: /tpaccept"));
        // The test expects Carol's later request to replace Bob's earlier one to Alice, and the
        // dimension item to follow the requester's world.
        run("join Carol THE_END", "Carol: /tpa Alice", "Alice: /tpa Bob");
        assertTrue(run("Alice: /tpaccept").contains(", 12 END_STONE dimension: the_end, 13 PLAYER_HEAD carol,"));
        assertTrue(run("Bob: /tpaccept").contains(", 12 GRASS_BLOCK dimension: normal, 13 PLAYER_HEAD alice,"));
    }

    @Test
    void tpacceptNeedsARequestFromSomeoneOnline() throws Exception {
        assertEquals(NO_REQUEST, run("Bob: /tpaccept"));
        run("Alice: /tpa Bob", "quit Alice");
        assertEquals("Bob: the player who requested is no longer online.\n", run("Bob: /tpaccept"));
    }

    @Test
    void rejectEndsTheRequest() throws Exception {
        run("Alice: /tpa Bob", "Bob: /tpaccept");
        assertEquals("Bob: request rejected.\nAlice: bob rejected your teleport request.\n", run("click Bob 10"));
        assertEquals(NO_REQUEST, run("Bob: /tpaccept"));
    }

    @Test
    void acceptCountsDownThenTeleports() throws Exception {
        run("Alice: /tpa Bob", "Bob: /tpaccept");
        assertEquals("Bob: request accepted! teleporting...\nAlice: [title] teleporting in 3 | do not move!\n", run(1, "click Bob 16"));
        assertEquals("Alice: [title] teleporting in 2 | do not move!\n", run(20));
        assertEquals("Alice: [title] teleporting in 1 | do not move!\n", run(20));
        assertEquals("Alice: [teleported to NETHER 0.0 64.0 0.0]\nAlice: [title] teleported! | \nAlice: you have been teleported.\n", run(20));
        // Nothing more is shown after the teleport, because the countdown task has ended.
        assertEquals("", run(40));
    }

    @Test
    void movingOrQuittingCancelsTheCountdown() throws Exception {
        // Both a move within the same world and a move into another world must cancel the
        // countdown.
        for (String move : List.of("move Alice 1 64 0", "move Alice 1 64 0 THE_END")) {
            run(1, "Alice: /tpa Bob", "Bob: /tpaccept", "click Bob 16");
            assertEquals("Alice: teleport cancelled because you moved!\nAlice: [title cleared]\n", run(80, move));
        }
        run(1, "Alice: /tpa Bob", "Bob: /tpaccept", "click Bob 16");
        // When Bob, the target, quits mid-countdown, Alice is shown nothing further.
        assertEquals("", run(80, "quit Bob"));
    }
}
