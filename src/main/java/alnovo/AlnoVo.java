/*
 * Sets up the mod's server-side parts across the Forge lifecycle. Pre-init creates an AlnoVo
 * config folder with a villages_data subfolder. Server start reads every config and data file from
 * those two folders, builds one rank tracking store shared by handlers and commands, registers
 * listeners on the FML and Forge buses, and registers the server commands. Server stop closes open
 * village GUIs, saves rank data, unregisters the listeners it registered and shuts the managers
 * down. preInit must run before onServerStarting, because every file path there is built from the
 * directories it sets.
 */
package alnovo;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;

import java.io.File;

import alnovo.bank.BankManager;
import alnovo.commands.CommandNarutoPromote;
import alnovo.commands.CommandNarutoTransport;
import alnovo.commands.CommandTerritory;
import alnovo.commands.CommandVillageBank;
import alnovo.commands.CommandVillageBankPages;
import alnovo.commands.CommandVillagePvP;
import alnovo.commands.CommandVillageRanks;
import alnovo.commands.CommandVillageRelation;
import alnovo.commands.CommandVillages;
import alnovo.commands.CommandVillagesReload;
import alnovo.config.BankConfig;
import alnovo.config.PvPConfig;
import alnovo.config.RankPermissionsConfig;
import alnovo.config.RanksConfig;
import alnovo.config.RelationshipsConfig;
import alnovo.config.TerritoryConfig;
import alnovo.config.TransportConfig;
import alnovo.data.RankTrackingData;
import alnovo.data.RelationshipData;
import alnovo.data.TransportData;
import alnovo.gui.VillagesGUIManager;
import alnovo.handler.RankChangeListener;
import alnovo.handler.RankEnforcementHandler;
import alnovo.pvp.PvPEventHandler;
import alnovo.territory.TerritoryEventHandler;
import alnovo.territory.TerritoryManager;
import alnovo.transport.TransportManager;
import alnovo.util.DelayedCommandExecutor;
import alnovo.util.ReflectionCache;

import net.minecraftforge.common.MinecraftForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * AlnoVo - Extension mod for NarutoDestination
 * Provides various gameplay improvements for village management.
 */
@Mod(
    modid = AlnoVo.MODID,
    name = AlnoVo.NAME,
    version = AlnoVo.VERSION,
    dependencies = "required-after:NarutoDestination@[1.24.0,)",
    acceptableRemoteVersions = "*"
)
public class AlnoVo {

    public static final String MODID = "AlnoVo";
    public static final String NAME = "Naruto Destination Villages";
    public static final String VERSION = "1.2.0";

    /**
     * Shared logger named after the mod id; BankData and the startup messages below log through
     * it.
     */
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    /**
     * Filled in by FML with the loaded mod object, so other code can reach the getters at the
     * bottom of this class.
     */
    @Mod.Instance(MODID)
    public static AlnoVo instance;

    /**
     * Both directory fields stay null until preInit runs, and so do the getters that return them.
     */
    private File configDir;
    private File dataDir;
    /**
     * One RankTrackingData instance is passed to the enforcement handler, the change listener and
     * two commands, so all of them work on the same records; onServerStopping saves it.
     */
    private RankTrackingData rankTrackingData;
    /**
     * These handler fields keep the exact instances that were registered, so onServerStopping can
     * unregister them; they stay null if server start never reached them.
     */
    private RankEnforcementHandler enforcementHandler;
    private RankChangeListener rankChangeListener;
    private PvPEventHandler pvpEventHandler;
    private TerritoryEventHandler territoryEventHandler;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // For a config root named config this gives config/AlnoVo and config/AlnoVo/villages_data.
        configDir = new File(event.getModConfigurationDirectory(), "AlnoVo");
        dataDir = new File(configDir, "villages_data");

        // The result of mkdirs is not checked; if a folder cannot be created, the later reads and
        // writes in the config and data classes hit the failure.
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        LOGGER.info("AlnoVo pre-initialization complete");
    }

    @Mod.EventHandler
    public void onServerStarting(FMLServerStartingEvent event) {
        LOGGER.info("Initializing AlnoVo...");

        // Initialize reflection cache first
        ReflectionCache.init();

        // Initialize config files
        File ranksConfigFile = new File(configDir, "Ranks.cfg");
        // Each config reads its own file from configDir, and these calls come before any handler
        // or command is built.
        RanksConfig.init(ranksConfigFile);

        File relationshipsConfigFile = new File(configDir, "VillageRelationships.cfg");
        RelationshipsConfig.init(relationshipsConfigFile);

        // Initialize transport config
        File transportConfigFile = new File(configDir, "Transport.cfg");
        TransportConfig.init(transportConfigFile);

        // Initialize bank config
        File bankConfigFile = new File(configDir, "Bank.cfg");
        BankConfig.init(bankConfigFile);

        // Initialize PvP config
        File pvpConfigFile = new File(configDir, "PvP.cfg");
        PvPConfig.init(pvpConfigFile);
        File rankPermsConfigFile = new File(configDir, "RankPermissions.cfg");
        RankPermissionsConfig.init(rankPermsConfigFile);

        // Initialize territory config
        File territoryConfigFile = new File(configDir, "Territory.cfg");
        TerritoryConfig.init(territoryConfigFile);

        // Initialize data classes with directory
        RelationshipData.init(dataDir);
        // RelationshipData and TransportData both take dataDir; BankManager and TerritoryManager
        // get the same directory further down.
        TransportData.init(dataDir);

        // Initialize rank tracking data
        File dataFile = new File(dataDir, "rank_tracking.json");
        // The rank data is loaded before the handlers and commands that share it are created.
        rankTrackingData = new RankTrackingData(dataFile);
        rankTrackingData.load();

        // Register rank enforcement handler (FML events)
        enforcementHandler = new RankEnforcementHandler(rankTrackingData);
        FMLCommonHandler.instance().bus().register(enforcementHandler);

        // Initialize and register rank change listener
        rankChangeListener = new RankChangeListener(rankTrackingData);
        // The listener goes on both the FML bus and the Forge bus, so it gets events posted to
        // either one; the enforcement handler goes only on the FML bus.
        FMLCommonHandler.instance().bus().register(rankChangeListener);
        MinecraftForge.EVENT_BUS.register(rankChangeListener);

        // Initialize and register bank manager
        BankManager.init(dataDir);
        // init runs before getInstance is read, so the instance registered here is the one init
        // set up.
        FMLCommonHandler.instance().bus().register(BankManager.getInstance());

        // Initialize and register transport manager
        TransportManager.init();
        FMLCommonHandler.instance().bus().register(TransportManager.getInstance());

        // Register delayed command executor
        FMLCommonHandler.instance().bus().register(DelayedCommandExecutor.getInstance());

        // Initialize and register PvP event handler
        pvpEventHandler = new PvPEventHandler();
        FMLCommonHandler.instance().bus().register(pvpEventHandler);
        MinecraftForge.EVENT_BUS.register(pvpEventHandler);

        // Initialize and register territory manager
        TerritoryManager.init(dataDir);
        // TerritoryManager.init gets the data directory before the event handler that uses the
        // territory system is created.
        territoryEventHandler = new TerritoryEventHandler();
        MinecraftForge.EVENT_BUS.register(territoryEventHandler);
        FMLCommonHandler.instance().bus().register(territoryEventHandler);

        // Register commands
        event.registerServerCommand(new CommandVillages());
        // Only the rank and promote commands get the shared rankTrackingData; the others are built
        // with no arguments.
        event.registerServerCommand(new CommandVillageRanks(rankTrackingData));
        event.registerServerCommand(new CommandVillagesReload());
        event.registerServerCommand(new CommandNarutoPromote(rankTrackingData));
        event.registerServerCommand(new CommandVillageRelation());
        event.registerServerCommand(new CommandNarutoTransport());
        event.registerServerCommand(new CommandVillageBank());
        event.registerServerCommand(new CommandVillageBankPages());
        event.registerServerCommand(new CommandVillagePvP());
        event.registerServerCommand(new CommandTerritory());

        LOGGER.info("AlnoVo initialization complete");
        LOGGER.info("Villages Hub GUI enabled - use /villages or /v");
        LOGGER.info("Transport system enabled - use /narutotransport or /ntp");
        LOGGER.info("Transport GUI enabled - use /narutotransport gui or /ntp gui");
        LOGGER.info("Village Bank system enabled - use /villagebank or /vb");
        LOGGER.info("PvP expansion enabled - use /villagepvp or /vpvp");
        // TerritoryConfig.enabled is read here after TerritoryConfig.init above, so it reflects
        // Territory.cfg; the other feature messages are logged whatever their configs say.
        if (TerritoryConfig.enabled) {
            LOGGER.info("Territory system enabled - use /territory");
        }
    }

    @Mod.EventHandler
    public void onServerStopping(FMLServerStoppingEvent event) {
        // Close all open village GUIs first
        VillagesGUIManager.getInstance().closeAllGuis();

        // Save rank tracking data
        if (rankTrackingData != null) {
            // The null check covers a stop where onServerStarting never created the store.
            rankTrackingData.save();
            LOGGER.info("Saved rank tracking data");
        }

        // Unregister event handlers
        if (enforcementHandler != null) {
            FMLCommonHandler.instance().bus().unregister(enforcementHandler);
        }
        if (rankChangeListener != null) {
            FMLCommonHandler.instance().bus().unregister(rankChangeListener);
            MinecraftForge.EVENT_BUS.unregister(rankChangeListener);
        }

        // Save and unregister bank manager
        if (BankManager.getInstance() != null) {
            // shutdown runs before the instance is unregistered, and the log line that follows
            // counts on shutdown saving the bank data.
            BankManager.getInstance().shutdown();
            FMLCommonHandler.instance().bus().unregister(BankManager.getInstance());
            LOGGER.info("Saved village bank data");
        }

        // Shut down and unregister transport manager
        if (TransportManager.getInstance() != null) {
            TransportManager.getInstance().shutdown();
            FMLCommonHandler.instance().bus().unregister(TransportManager.getInstance());
        }
        // Unlike the other handlers, this one is unregistered without a null check.
        FMLCommonHandler.instance().bus().unregister(DelayedCommandExecutor.getInstance());

        // Unregister the PvP event handler
        if (pvpEventHandler != null) {
            FMLCommonHandler.instance().bus().unregister(pvpEventHandler);
            MinecraftForge.EVENT_BUS.unregister(pvpEventHandler);
        }

        // Unregister territory event handler and shut down territory manager
        if (territoryEventHandler != null) {
            FMLCommonHandler.instance().bus().unregister(territoryEventHandler);
            MinecraftForge.EVENT_BUS.unregister(territoryEventHandler);
        }
        // Called whether or not the territory handler was created.
        TerritoryManager.shutdown();
    }

    public RankTrackingData getRankTrackingData() {
        return rankTrackingData;
    }

    public File getConfigDir() {
        return configDir;
    }

    public File getDataDir() {
        return dataDir;
    }
}
