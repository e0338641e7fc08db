/*
 * Callback receiving a command's data together with its subtopic and the full message text.
 */
package nl.dorravio.protocol.mqtt;

public interface CommandEvent {
    void onCommand(CommandData data,String subtopic,String fullmessage);
}
