/*
 * Holds one purchase row and delivers it to an online player: the owner's name, the purchase name,
 * how it is delivered and the action text. Lombok generates the getters, setters, equals, hashCode
 * and toString. process records history first and then takes one of two paths. It runs the action
 * as a console command with %player% replaced by the player's name, or it adds the player to the
 * PermissionsEx group named by the action.
 */
package me.dortedex.mdonate.entry;

import lombok.Data;

import me.dortedex.mdonate.MDonate;
import me.dortedex.mdonate.exceptions.MDSupportException;
import me.dortedex.mdonate.manager.DataManager;
import me.dortedex.mdonate.type.ReceiveType;
import me.dortedex.mdonate.type.ResponseType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ru.tehkode.permissions.bukkit.PermissionsEx;

@Data
public class PurchaseEntry
{
  private String name;
  private ReceiveType receiveType;
  private String recieveAction;
  private String player;
  private int server;
  private int id;
  
  public PurchaseEntry(String inputName, ReceiveType receiveType, String recieveAction, String player)
  {
    this.name = inputName.toLowerCase();
    this.receiveType = receiveType;
    this.recieveAction = recieveAction;
    this.player = player;
  }
  
  public ResponseType process(Player p) throws MDSupportException
  {
    // History is written before delivery, so the record exists even if delivery then throws.
    addHistory();
    switch (this.receiveType) {
    case COMMAND: 
      Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), this.recieveAction.replace("%player%", p.getName()));
      return ResponseType.SUCCESS;
    case GROUP: 
      // A missing PermissionsEx plugin throws here, before any group change is attempted.
      if (MDonate.getInstance().getServer().getPluginManager().getPlugin("PermissionsEx") == null)
        throw new MDSupportException("Plugin PermissionsEx not found!");
      PermissionsEx.getUser(p).addGroup(this.recieveAction);
      return ResponseType.SUCCESS;
    }

    // Receive types other than COMMAND and GROUP return null after history has already been
    // recorded.
    return null;
  }
  



  public void addHistory()
  {
    if (!MDonate.getInstance().config.history_enable) {
      return;
    }
    
    DataManager manager = MDonate.getInstance().getManager();
    String custom_text = MDonate.getInstance().getConfig().getString("history.custom-text");
    manager.addHistory(this.player, custom_text.replace("%purchase%", this.name));
  }
}
