/*
 * Callbacks for MQTT client events; each passes the client as Object, so implementations cast it
 * to their own type, and messageArrived may throw.
 */
package nl.dorravio.protocol.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface NMqttCallBack {
	void onConnectServer(Object client);

	void connectionLost(Object client, Throwable cause);

	void messageArrived(Object client, String topic, MqttMessage message) throws Exception;

	void deliveryComplete(Object client, IMqttDeliveryToken token);
}
