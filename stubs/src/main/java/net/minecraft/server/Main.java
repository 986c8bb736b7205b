// Stand-in for the Minecraft dedicated server and NeoForge's loader. Its arguments name the @Mod
// classes to construct, in order, and "--entries FILE" files of extra races and skills (standing in
// for addon mods). It posts the events the game posts, then runs one line of standard input at a
// time: "/<command>" as the console, "join <name> [op]", "as <name> /<command>",
// "tab /<partial command>", and "stop".
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.manasmods.tensura.Tensura;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Main {
    private final MinecraftServer server;
    private final Consumer<String> out;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack console;
    private final Map<String, CommandSourceStack> players = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Main main = new Main(new MinecraftServer(true, null), System.out::println, args);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.equals("stop");) {
            try {
                main.accept(line);
            } catch (RuntimeException exception) {
                System.out.println("! " + exception);
            }
        }
        main.stop();
    }

    public Main(MinecraftServer server, Consumer<String> out, String... args) throws Exception {
        this.server = server;
        this.out = out;
        this.console = new CommandSourceStack("Server", 4, server, out);
        // NeoForge can pass an event bus or mod container to a mod constructor; here only a
        // no-argument constructor is used.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--entries"))
                Tensura.registerEntries(Files.readAllLines(Path.of(args[++i])));
            else
                Class.forName(args[i]).getConstructor().newInstance();
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        ServerLifecycleHooks.currentServer = server;
        // NeoForge also posts ServerAboutToStartEvent and ServerStartingEvent before this; here
        // they are not posted.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent());
    }

    /** Runs one input line, then prints the payloads that reached each player. */
    public void accept(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "as" -> run(words[2].substring(1), players.get(words[1]));
            case "tab" -> dispatcher.getCompletionSuggestions(line.substring(5), console).join().getList().forEach(out);
            default -> {
                if (line.startsWith("/"))
                    run(line.substring(1), console);
                else
                    out.accept("! Use /<command>, join <name> [op], as <name> /<command>, tab /<command> or stop.");
            }
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.received.forEach(payload -> out.accept(player.getGameProfile().getName() + " received " + payload));
            player.received.clear();
        }
    }

    public void stop() {
        // NeoForge posts ServerStoppingEvent first and logs players out; here only this event is
        // posted.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        ServerLifecycleHooks.currentServer = null;
    }

    private void join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, new GameProfile(id, name));
        server.getPlayerList().getPlayers().add(player);
        // An op gets level 2 here; a dedicated server gives operators op-permission-level, 4 by
        // default.
        players.put(name, new CommandSourceStack(name, op ? 2 : 0, server, out));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void run(String command, CommandSourceStack source) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            out.accept("! " + exception.getMessage());
        }
    }
}
