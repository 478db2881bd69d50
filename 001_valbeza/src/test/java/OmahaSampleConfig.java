/**
 * Writes the sample product package's m11.cfg, the silent install's settings, the way the
 * installer writes it (one card). Run by the build: directory, card address, card port, agent
 * port, user name, password, phrase.
 */
public class OmahaSampleConfig {
	public static void main(String[] args) throws Exception {
		OmahaResources.RedundantSilcons = "no";
		OmahaResources.CardIPFieldValue = args[1];
		OmahaResources.CardPortNumDefaultValue = args[2];
		OmahaResources.PowerChutePortNumDefaultValue = args[3];
		OmahaResources.UserNameFieldDefault = args[4];
		OmahaResources.PasswordFieldDefault = args[5];
		OmahaResources.SecurityPhraseFieldDefault = args[6];
		OmahaResources.writeConfigFile(args[0]);
	}
}
