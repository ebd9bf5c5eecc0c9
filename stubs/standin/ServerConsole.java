// Stand-in server console: plays the host's part for the mod (a dedicated Minecraft 1.7.10 server
// with FML and the NarutoDestination mod loaded) and takes typed lines. Not part of the mod.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.registry.GameData;
import narutodestination.Mathioks.AddedItems;
import narutodestination.Mathioks.Commands.CommandAffiliation;
import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.Ranks.NarutoRank;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class ServerConsole {

    private static final String MOD_CLASS = "alnovo.AlnoVo";

    private final File runDir;
    private MinecraftServer server;
    private Object mod;

    public ServerConsole(File runDir) {
        this.runDir = runDir;
    }

    public static void main(String[] args) throws Exception {
        ServerConsole console = new ServerConsole(new File(args.length > 0 ? args[0] : "run"));
        console.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.handle(line)) {
        }
        console.stop();
    }

    /** Starts the server and loads the mod as FML does: instance, pre-init, server starting. */
    public void start() throws Exception {
        runDir.mkdirs();
        server = new MinecraftServer();
        ExtendedPlayer.openDatabase(runDir);
        AddedItems.init();
        Class<?> modClass = Class.forName(MOD_CLASS);
        if (!modClass.isAnnotationPresent(Mod.class)) {
            throw new IllegalStateException(MOD_CLASS + " has no @Mod");
        }
        mod = modClass.newInstance();
        for (Field field : modClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(Mod.Instance.class) && Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, mod);
            }
        }
        // FML also fires the init and post-init events between pre-init and server starting; this
        // console fires only these two, so mod code that runs only in those handlers never runs
        // here.
        fire(new FMLPreInitializationEvent(new File(runDir, "config")));
        fire(new FMLServerStartingEvent(server));
        MinecraftServer.output.accept("[server started with " + modClass.getAnnotation(Mod.class).modid() + "]");
    }

    /** Fires the server-stopping event and closes the other mod's database. */
    public void stop() throws Exception {
        fire(new FMLServerStoppingEvent());
        ExtendedPlayer.closeDatabase();
        MinecraftServer.output.accept("[server stopped]");
    }

    private void fire(Object event) throws Exception {
        for (Method method : mod.getClass().getMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0].isInstance(event)) {
                method.invoke(mod, event);
            }
        }
    }

    /** The running server (read by the tests). */
    public MinecraftServer getServer() {
        return server;
    }

    /** Handles one typed line; false for "stop". */
    public boolean handle(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        if (line.equals("stop")) {
            return false;
        }
        String[] words = line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                server.func_71187_D().func_71556_a(server, line);
            } else if (words[0].equals("login") && words.length >= 2) {
                login(words[1], words.length > 2 && words[2].equals("op"));
            } else if (words[0].equals("set") && words.length >= 4) {
                set(words[1], words[2], words[3]);
            } else if (words[0].equals("tick")) {
                // A count that is not a number throws NumberFormatException, which handle catches
                // and prints as an error line.
                tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            } else if (words.length >= 2) {
                EntityPlayerMP player = server.func_71203_ab().func_152612_a(words[1]);
                if (player == null) {
                    print("[" + words[1] + " is not logged in]");
                } else {
                    handlePlayerLine(player, words, line);
                }
            } else {
                print("[unknown line: " + line + "]");
            }
        } catch (Exception e) {
            print("[error: " + e + "]");
        }
        return true;
    }

    private void handlePlayerLine(EntityPlayerMP player, String[] words, String line) {
        String name = player.func_70005_c_();
        if (words[0].equals("logout")) {
            if (player.field_71070_bA != player.field_71069_bz) {
                player.func_71128_l();
            }
            FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(player));
            server.func_71203_ab().removePlayer(player);
            ExtendedPlayer.unload(player.func_110124_au().toString());
            print("[" + name + " left the game]");
        } else if (words[0].equals("as") && words.length >= 3) {
            server.func_71187_D().func_71556_a(player, line.substring(line.indexOf('/')));
        } else if (words[0].equals("move") && words.length >= 5) {
            int from = player.field_71093_bK;
            int to = words.length > 5 ? Integer.parseInt(words[5]) : from;
            player.field_71093_bK = to;
            player.func_70634_a(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            if (to != from) {
                // A real server moves the player into another world before posting this event;
                // here only the dimension field and the position change, and the single world
                // stays the same.
                FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerChangedDimensionEvent(player));
            }
        } else if ((words[0].equals("hurt") || words[0].equals("kill")) && words.length >= 3) {
            EntityPlayerMP victim = server.func_71203_ab().func_152612_a(words[2]);
            if (victim == null) {
                print("[" + words[2] + " is not logged in]");
            } else if (words[0].equals("hurt")) {
                // When the event is not cancelled, a real server goes on to apply the damage; here
                // the outcome is only printed.
                boolean cancelled = MinecraftForge.EVENT_BUS.post(
                        new LivingHurtEvent(victim, DamageSource.func_76365_a(player)));
                print("[" + name + " hits " + victim.func_70005_c_() + ": " + (cancelled ? "cancelled" : "allowed") + "]");
            } else {
                // The event's result is ignored: the death message and the respawn event below go
                // out even if a handler cancelled the death, which on a real server would stop it.
                // The respawn also comes at once, not when the client asks for it.
                MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(victim, DamageSource.func_76365_a(player)));
                print("[" + victim.func_70005_c_() + " was slain by " + name + "]");
                FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerRespawnEvent(victim));
            }
        } else if (words[0].equals("give") && words.length >= 3) {
            String id = words[2].contains(":") ? words[2] : "minecraft:" + words[2];
            Item item = (Item) GameData.getItemRegistry().func_82594_a(id);
            if (item == null) {
                print("[unknown item: " + id + "]");
                return;
            }
            ItemStack stack = new ItemStack(item, words.length > 3 ? Integer.parseInt(words[3]) : 1, words.length > 4 ? Integer.parseInt(words[4]) : 0);
            int count = stack.field_77994_a;
            player.field_71071_by.func_70441_a(stack);
            print("[gave " + (count - stack.field_77994_a) + " " + id + " to " + name + "]");
        } else if (words[0].equals("inv")) {
            for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
                ItemStack stack = player.field_71071_by.func_70301_a(i);
                if (stack != null) {
                    print("  " + i + ": " + describe(stack));
                }
            }
        } else if (words[0].equals("gui")) {
            Container container = player.field_71070_bA;
            if (container == player.field_71069_bz) {
                print("[" + name + " has no window open]");
                return;
            }
            print("[" + name + " sees \"" + player.field_71135_a.getLastWindowTitle() + "\"]");
            for (Object o : container.field_75151_b) {
                Slot slot = (Slot) o;
                if (slot.func_75216_d()) {
                    print("  " + slot.field_75222_d + ": " + describe(slot.func_75211_c()));
                }
            }
        } else if (words[0].equals("click") && words.length >= 3) {
            player.field_71070_bA.func_75144_a(Integer.parseInt(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 0,
                    words.length > 4 ? Integer.parseInt(words[4]) : 0, player);
            player.field_71070_bA.func_75142_b();
            ItemStack cursor = player.field_71071_by.func_70445_o();
            if (cursor != null) {
                print("[" + name + " holds " + describe(cursor) + "]");
            }
        } else if (words[0].equals("close")) {
            player.func_71128_l();
        } else {
            print("[unknown line: " + line + "]");
        }
    }

    private void login(String name, boolean op) {
        if (server.func_71203_ab().func_152612_a(name) != null) {
            print("[" + name + " is already logged in]");
            return;
        }
        GameProfile profile = new GameProfile(offlineId(name), name);
        EntityPlayerMP player = new EntityPlayerMP(server, server.getWorld(), profile);
        if (op) {
            server.func_71203_ab().addOp(profile);
        }
        server.func_71203_ab().addPlayer(player);
        ExtendedPlayer.get(player);
        print("[" + name + " joined the game" + (op ? " as op" : "") + "]");
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Changes the other mod's data as that mod would, online or offline. */
    private void set(String name, String what, String value) {
        EntityPlayerMP player = server.func_71203_ab().func_152612_a(name);
        String key = player != null ? player.func_110124_au().toString() : offlineId(name).toString();
        ExtendedPlayer data = player != null ? ExtendedPlayer.get(player) : ExtendedPlayer.load(key, name);
        if (what.equals("affiliation")) {
            String[] names = new CommandAffiliation().affiliations;
            int index = -1;
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(value)) {
                    index = i;
                }
            }
            data.setAffiliation(index >= 0 ? index : Integer.parseInt(value));
        } else if (what.equals("rank")) {
            NarutoRank rank = NarutoRank.fromId(value);
            if (rank == null) {
                print("[unknown rank: " + value + "]");
                return;
            }
            data.setRank(rank.getId());
        } else if (what.equals("level")) {
            data.setLevel(Integer.parseInt(value));
        } else if (what.equals("skillpoints")) {
            data.setAllSkillPoints(Integer.parseInt(value));
        } else if (what.equals("bijuu")) {
            data.setBijuuKind(Integer.parseInt(value));
        } else {
            print("[unknown value: " + what + "]");
            return;
        }
        if (player == null) {
            ExtendedPlayer.unload(key);
        }
        print("[" + name + " " + what + " = " + value + "]");
    }

    /** Server ticks: START, each online player's living update, END. */
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            // A real server posts LivingUpdateEvent for every living entity in the loaded worlds;
            // this loop covers only online players. It walks a copy of the list, so a handler that
            // logs a player in or out cannot disturb the loop.
            for (Object player : server.func_71203_ab().field_72404_b.toArray()) {
                MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent((EntityPlayerMP) player));
            }
            FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        }
    }

    /** The offline-mode UUID a player of this name gets (the tests use it too). */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static String describe(ItemStack stack) {
        StringBuilder text = new StringBuilder(GameData.getItemRegistry().func_148750_c(stack.func_77973_b()));
        text.append(" x").append(stack.field_77994_a).append(" @").append(stack.func_77960_j())
                .append(" \"").append(stack.func_82833_r()).append('"');
        NBTTagCompound tag = stack.func_77978_p();
        if (tag != null && tag.func_74764_b("display")) {
            NBTTagCompound display = tag.func_74775_l("display");
            if (display.func_74764_b("Lore")) {
                NBTTagList lore = (NBTTagList) display.func_74781_a("Lore");
                String[] lines = new String[lore.func_74745_c()];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = lore.func_150307_f(i);
                }
                text.append(" lore ").append(Arrays.toString(lines));
            }
        }
        return text.toString().replaceAll("(?s)\u00a7.", "");
    }

    private static void print(String text) {
        MinecraftServer.output.accept(text);
    }
}
