// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission level, and
// where its messages go. A failure is shown starting with "! ".
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final String textName;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final Consumer<String> output;

    public CommandSourceStack(String textName, int permissionLevel, MinecraftServer server, Consumer<String> output) {
        this.textName = textName;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.output = output;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored; Minecraft also relays such messages to other operators when it
        // is true.
        output.accept(message.get().getString());
    }

    public void sendFailure(Component message) {
        output.accept("! " + message.getString());
    }

    public String getTextName() {
        return textName;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
