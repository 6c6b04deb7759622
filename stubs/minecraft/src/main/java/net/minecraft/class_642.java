// Stand-in for Minecraft's net.minecraft.client.network.ServerInfo (class_642): a server list entry.
package net.minecraft;

public class class_642 {
    public final String name;
    /** address */
    public String field_3761;

    public class_642(String name, String address) {
        this.name = name;
        this.field_3761 = address;
    }
}
