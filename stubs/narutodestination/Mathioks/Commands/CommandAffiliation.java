// Stand-in for the other mod's affiliation command: only what the mod reads from it (a public
// no-argument constructor and the `affiliations` array, index = affiliation int, 0 = "None").
// Chosen here because the code leaves it open: an instance field holding the same names in the
// same order as the mod's own fallback list (RanksConfig.loadAffiliationsFromNarutoDestination),
// so both sources give every index the same name.
package narutodestination.Mathioks.Commands;

public class CommandAffiliation {

    public String[] affiliations = {
        "None",
        "Akatsuki",
        "Amegakure",
        "Getsugakure",
        "Hoshigakure",
        "Ishigakure",
        "Iwa",
        "Jomae",
        "Kiri",
        "Konoha",
        "Kumo",
        "Kusagakure",
        "Nadeshiko",
        "Otogakure",
        "RyuchiCave",
        "Shimogakure",
        "Suna",
        "Takigakure",
        "Takumi",
        "Tanigakure",
        "MountMyoboku",
        "Yugagakure",
        "Yukigakure",
        "Yumegakure",
        "Shikotsu"
    };

    public CommandAffiliation() {
    }
}
