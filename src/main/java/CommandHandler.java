import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

public final class CommandHandler
{

	public static SocketClient connection = new SocketClient();
	private static Vector socketQueue = new Vector();
	public static int timersStarted = 0;
	public static CameraThread camera;
	public static long lastStatusTime = 0;
	public static String oSocket = "";

	public static int indexOfString(String haystack, String needle)
	{
		return haystack.indexOf(needle);
	}

	public static String buildLogKey(String arrivalTime)
	{
		String dateParts[] = splitString(arrivalTime+" ", ' ');
		String timeParts[] = splitString(dateParts[3]+":", ':');
		System.out.println(dateParts[1]+"_"+dateParts[2]+"_"+timeParts[0]+"_"+timeParts[1]+"_"+timeParts[2]);
		return dateParts[1]+"_"+dateParts[2]+"_"+timeParts[0]+"_"+timeParts[1]+"_"+timeParts[2];
	}


	// Hides none of the program's strings here: the text is handed back as it is.
	public static String decodeText(String text)
	{
		return text;
	}

	public static String encodeText(String text)
	{
		ByteEncoder en = new ByteEncoder(text.getBytes());
		return ByteEncoder.toText(en.encode());
	}

	public static void showAlert(String title, String message, String leftSoft,
		String rightSoft)
	{

		MainCanvas.errorState = 1;
		MainCanvas.errorTitle = title;
		MainCanvas.errorMessage = message;
		MainCanvas.leftSoftLabel = leftSoft;
		MainCanvas.rightSoftLabel = rightSoft;
		max99.canv.repaint();
	}

	private static String[] sortStrings(String values[])
	{
		for (int y = 0; y < values.length-1; y++)
		{
			for (int x = y+1;x < values.length; x++)
			{
				if (values[y].compareTo(values[x]) > 0)
				{
					String temp = values[x];
					values[x] = values[y];
					values[y] = temp;
				}
			}
		}
		return values;
	}

	private static void removeCurrentChat()
	{

		String chatType;
		chatType = MainCanvas.tabTypes.elementAt(MainCanvas.selectedIndex).toString();
		if (chatType.equals("p"))
			MainCanvas.privateChatCount--;
		MainCanvas.scrollOffsets.removeElementAt(MainCanvas.selectedIndex);
		MainCanvas.scrollDeltas.removeElementAt(MainCanvas.selectedIndex);
		MainCanvas.contentHeights.removeElementAt(MainCanvas.selectedIndex);
		MainCanvas.tabTypes.removeElementAt(MainCanvas.selectedIndex);
		MainCanvas.tabNames.removeElementAt(MainCanvas.selectedIndex);
		MainCanvas.draftLists.removeElementAt(MainCanvas.selectedIndex);
		MainCanvas.chatColorLists.removeElementAt(MainCanvas.selectedIndex);
		MainCanvas.chatStyleLists.removeElementAt(MainCanvas.selectedIndex);
		MainCanvas.chatSenderLists.removeElementAt(MainCanvas.selectedIndex);
		MainCanvas.chatMessageLists.removeElementAt(MainCanvas.selectedIndex);
		MainCanvas.tabUnreadCounts.removeElementAt(MainCanvas.selectedIndex);
		if (MainCanvas.tabNames.size() == 0)
		{
			MainCanvas.selectedIndex = 0;
			MainCanvas.currentScreen = 5;
			MainCanvas.tabLayoutMode = 0;
			MainCanvas.panelMode = 0;
			return;
		}
		else if (MainCanvas.tabNames.size() == 1)
		{
			MainCanvas.selectedIndex = 0;
			MainCanvas.tabLayoutMode = 0;
			MainCanvas.panelMode = 0;
			return;
		}
		if (MainCanvas.selectedIndex == MainCanvas.tabNames.size())
		{
			MainCanvas.selectedIndex--;
			return;
		}
		if (MainCanvas.tabNames.size() > 1)
		{
			if (MainCanvas.selectedIndex == 0)
				return;
			if (MainCanvas.tabLayoutMode == 0)
				MainCanvas.selectedIndex--;
			return;
		}

	}

	private static void selectChat(int chatIndex, int forceSwitch)
	{

		if (chatIndex == -2)
			return;
		if (MainCanvas.tabNames.size() == 0)
		{
			MainCanvas.tabLayoutMode = 0;
			MainCanvas.panelMode = 0;
		}
		else if (MainCanvas.tabNames.size() > 0)
		{
			if (chatIndex == 0)
			{
				MainCanvas.tabLayoutMode = 0;
				MainCanvas.selectedIndex = 0;
			}
			else if (chatIndex == -1)
			{
				MainCanvas.tabLayoutMode = 1;
				if (MainCanvas.tabNames.size() == 1)
					MainCanvas.tabLayoutMode = 0;
				MainCanvas.selectedIndex = MainCanvas.tabNames.size() - 1;
			}
			else
			{
				MainCanvas.tabLayoutMode = 1;
				MainCanvas.selectedIndex = chatIndex;
			}

		}
		if (forceSwitch == 1)
		{
			// switch to the chat screen
			MainCanvas.currentScreen = 7;
			max99.canv.repaint();
		}
	}


	private static int findChatIndex(String name, Vector chatList, int chatType)
	{

		for (int a = 0;a < chatList.size(); a++)
		{
			String chatName = ""+chatList.elementAt(a);
			if ((chatType == 1) & (chatName.compareTo(name)==0) & ("" + MainCanvas.tabTypes.elementAt(a)).compareTo("r") == 0)
			{
				return a;
			}
			if ((chatType == 0) & (chatName.compareTo(name)==0) & ("" + MainCanvas.tabTypes.elementAt(a)).compareTo("p") == 0)
			{
				return a;
			}
			if ((chatType == 2) & (chatName.compareTo(name)==0) & ("" + MainCanvas.tabTypes.elementAt(a)).compareTo("g") == 0)
			{
				return a;
			}
			if ((chatType == 3) & (chatName.compareTo(name)==0) & ("" + MainCanvas.tabTypes.elementAt(a)).compareTo("gr") == 0)
			{
				return a;
			}
		}
		// No chat exist with the provided name
		return -1;
	}

	public static int findOrAddChat(String chatName, int chatType, int verbosity)
	{

		// Find or add chat name to the list and return its index
		// chatType  0 = Personal chat
		// Return -2 if user has opened more than allowed personal chats

		int chatIndex = findChatIndex(chatName, MainCanvas.tabNames, chatType);

		// Add a new chat section if chat does not exist with name chatName

		if (chatIndex == -1)
		{
			if (chatType == 1)
			{
				MainCanvas.tabTypes.addElement("r");

			}
			else if (chatType == 0)
			{
				MainCanvas.privateChatCount++;
				if ((Integer.parseInt(MainCanvas.fieldValues[48]) > 0) & (
				MainCanvas.privateChatCount > Integer.parseInt(MainCanvas.fieldValues[48])))
				{
					MainCanvas.privateChatCount--;
					if  (verbosity == 1)
					{
						showAlert("Kesalahan","Kamu tidak dapat memulai selanjutnya dari " + Integer.parseInt(MainCanvas.fieldValues[48]) + " chats at a time, "+
									"kamu bisa atur batasan di pengaturan kamu", "Kembali", "");
					}
					else
					{
						connection.send(RequestBuilder.sendMessage("[Auto reply] "+MainCanvas.fieldValues[49], chatName));
					}
					return -2;
				}
				MainCanvas.tabTypes.addElement("p");
			}
			else if (chatType == 2)
			{
				//private group
				MainCanvas.tabTypes.addElement("g");
			}
			else if (chatType == 3)
			{
				MainCanvas.tabTypes.addElement("gr");
			}
			Vector chatSenderVector = new Vector();
			Vector chatMessageVector = new Vector();
			Vector chatInputColorVector = new Vector();
			Vector chatTextColorVector = new Vector();
			Vector chatUserColorVector = new Vector();
			MainCanvas.chatSenderLists.addElement(chatSenderVector);
			MainCanvas.chatMessageLists.addElement(chatMessageVector);
			MainCanvas.chatColorLists.addElement(chatInputColorVector);
			MainCanvas.chatStyleLists.addElement(chatTextColorVector);
			MainCanvas.draftLists.addElement(chatUserColorVector);
			MainCanvas.tabNames.addElement(chatName);
			MainCanvas.tabUnreadCounts.addElement("0");
			MainCanvas.scrollOffsets.addElement("" + (MainCanvas.lineHeight * 2 + 12));
			MainCanvas.scrollDeltas.addElement("0");
			MainCanvas.contentHeights.addElement("0");
			chatIndex = MainCanvas.tabNames.size() - 1;
		}
		if (MainCanvas.tabNames.size() > 1)
			MainCanvas.tabLayoutMode = 1;
		return chatIndex;
	}

	private static void clearMessages(int chatIndex)
	{

		MainCanvas.drawChatFlag = 0;

		for(int a = 0; a < 10; a++)
		{
			((Vector) MainCanvas.chatSenderLists.elementAt(chatIndex)).removeElementAt(0);
			((Vector) MainCanvas.chatMessageLists.elementAt(chatIndex)).removeElementAt(0);
			((Vector) MainCanvas.chatColorLists.elementAt(chatIndex)).removeElementAt(0);
			((Vector) MainCanvas.chatStyleLists.elementAt(chatIndex)).removeElementAt(0);
			((Vector) MainCanvas.draftLists.elementAt(chatIndex)).removeElementAt(0);

		}
		MainCanvas.scrollOffsets.setElementAt("" + (MainCanvas.lineHeight * 2+ 12), chatIndex);
		MainCanvas.scrollDeltas.setElementAt("0", chatIndex);
		MainCanvas.drawChatFlag = 1;
	}

	public static void addMessage(String sender, String message, String textColor,
			String bgColor, int chatIndex, int playSound)
	{

		MainCanvas.idleCounter=0;
		if ((System.currentTimeMillis()>lastStatusTime+4000) & (lastStatusTime != -1))
		{
			// clear presence status text after four seconds
			lastStatusTime = -1;
			MainCanvas.statusText = "";
		}
		MainCanvas.newMessageCount++;
		MainCanvas.overrideStatusText = MainCanvas.newMessageCount + " pesan baru(s)";
		int linePointer = ((Vector) MainCanvas.chatSenderLists.elementAt(chatIndex)).size();
		((Vector) MainCanvas.chatSenderLists.elementAt(chatIndex)).addElement(sender);
		((Vector) MainCanvas.chatMessageLists.elementAt(chatIndex)).addElement(message);
		((Vector) MainCanvas.chatStyleLists.elementAt(chatIndex)).addElement(textColor);
		((Vector) MainCanvas.chatColorLists.elementAt(chatIndex)).addElement(bgColor);
		((Vector) MainCanvas.draftLists.elementAt(chatIndex)).addElement("0");
		if ((MainCanvas.featureFlags[2] == 1) & (playSound == 1))
		{
			AlertType.INFO.playSound(max99.dsp);
		}
		MainCanvas.scrollOffsets.setElementAt("" + (MainCanvas.lineHeight * 2 + 12), chatIndex);
		MainCanvas.scrollDeltas.setElementAt("0", chatIndex);
		if (MainCanvas.selectedIndex != chatIndex)
			MainCanvas.tabUnreadCounts.setElementAt("1", chatIndex);
		// trim old messages once 45 lines are stored
		if (linePointer == 45)
			clearMessages(chatIndex);
		if (chatIndex == MainCanvas.selectedIndex)
		{
			max99.canv.repaint(2, 25, MainCanvas.screenWidthStatic - 4, MainCanvas.screenHeightStatic - 40);
		}
		else
		{
			if (MainCanvas.currentScreen != 7)
				max99.canv.repaint(0, MainCanvas.screenHeightStatic - MainCanvas.lineHeight - 1, MainCanvas.screenWidthStatic, MainCanvas.lineHeight + 8);
			else
				max99.canv.repaint(0,0, MainCanvas.screenWidthStatic, MainCanvas.lineHeight + 8);
		}
	}

	private static void updatePresence(String userName, String presenceCode, int mode)
	{

		int intCode = Integer.parseInt(presenceCode);
		if ((intCode > 5) | (intCode < 1))
		{
			// 1 = Online, 2 = Offline, 3 = Away, 4 = Busy,
			// 5 = Do not disturb
			presenceCode = "1";
		}
		// entries are stored as ;userName%presenceCode;
		int startIndex;
		startIndex = indexOfString(MainCanvas.contactListData, ";" + userName + "%");
		if (startIndex > 0)
		{
			String entriesBefore,entriesAfter;
			entriesBefore = MainCanvas.contactListData.substring(0,startIndex + 1);
			entriesAfter = MainCanvas.contactListData.substring(startIndex + userName.length() + 4);
			if (mode == 1)
			{
				lastStatusTime = System.currentTimeMillis();
				MainCanvas.contactListData = entriesBefore + userName + "%" + presenceCode + ";" + entriesAfter;
				parseContactList(MainCanvas.contactListData);
				if (presenceCode.equals("1"))
					MainCanvas.statusText = userName + " sedang online";
				else if (presenceCode.equals("2"))
					MainCanvas.statusText = userName + " sedang offline";
				else if (presenceCode.equals("3"))
					MainCanvas.statusText = userName + " sedang pergi";
				else if (presenceCode.equals("4"))
					MainCanvas.statusText = userName + " sedang sibuk";
				else if (presenceCode.equals("5"))
					MainCanvas.statusText = userName + " sedang gak mau di ganggu";
				int chatIndex;
				chatIndex = findChatIndex(userName, MainCanvas.tabNames, 0);
				if (chatIndex != -1)
				{
					if (presenceCode.equals("1"))
						addMessage("info", userName + " sedang online", "2", "6",
									chatIndex, 1);
					else if (presenceCode.equals("2"))
						addMessage("info", userName + " sedang offline", "2", "6",
									chatIndex, 1);
					else if (presenceCode.equals("3"))
						addMessage("info", userName + " sedang pergi", "2", "6",
									chatIndex, 1);
					else if (presenceCode.equals("4"))
						addMessage("info", userName + " sedang sibuk", "2", "6",
									chatIndex, 1);
					else if (presenceCode.equals("5"))
						addMessage("info", userName + " sedang gak mau di ganggu", "2", "6"
								, chatIndex, 1);
				}
			}
			else if (mode == 2)
			{
				MainCanvas.contactListData = entriesBefore + entriesAfter;
				parseContactList(MainCanvas.contactListData);
				MainCanvas.selectedItem[5]--;
			}
		}
		if (mode == 3)
		{
			MainCanvas.contactListData = MainCanvas.contactListData + userName + "%" +
									  presenceCode + ";";
			parseContactList(MainCanvas.contactListData);
		}

	}

	private static void parseContactList(String data)
	{

		Vector onCon = new Vector();
		Vector offCon = new Vector();
		String personal[] = splitString(data, ';');
		Vector properSplit = new Vector();
		for (int a=0; a < personal.length; a++)
		{
			properSplit.addElement(personal[a]);
		}

		for (int a = 2;a < properSplit.size(); a++)
		{
			if (Integer.parseInt(personal[a].substring(personal[a].length() - 1)) == 2)
				offCon.addElement(properSplit.elementAt(a));
			else
				onCon.addElement(properSplit.elementAt(a));
		}
		int onlineCount = onCon.size();
		int offlineCount = offCon.size();
		String onlineList[] = new String[onlineCount];
		String offlineList[] = new String[offlineCount];
		for (int a = 0; a < onlineCount; a++)
			onlineList[a] = onCon.elementAt(a).toString();
		for (int a = 0; a < offlineCount; a++)
			offlineList[a] = offCon.elementAt(a).toString();
		MainCanvas.onlineEntries = sortStrings(onlineList);
		MainCanvas.offlineEntries = sortStrings(offlineList);
		max99.canv.repaint();
	}

	private static int hash(String inputText)
	{

		return inputText.hashCode();
	}

	public static String replaceAll(String input, String needStr, String replaceWith)
	{
		StringBuffer result = new StringBuffer();
		int nextIndex = 0;
		while ((nextIndex = input.indexOf(needStr)) != -1)
		{
			result.append(input.substring(0, nextIndex) + replaceWith);
			input = input.substring(nextIndex + needStr.length());
		}
		result.append(input);
		return result.toString();
	}

	public static String transformText(String inputText, int scrambleMode)
	{
		String result = "";
		String newChar = null;

		String packed;
		if (scrambleMode == 7)
		{
			return encodeText(inputText);
		}

		for (int a = 0; a < inputText.length(); a++)
		{
			int upTo = 6;
			if (a < 25)
				upTo = a;
			packed = "" + (inputText.charAt(a) + scrambleMode +  upTo);
			newChar = "" + (char)(Integer.parseInt(packed));
			result = result + newChar;
		}

		if (scrambleMode == 6)
		{
			int checksum = hash(result) + hash(inputText);
			result = "" + checksum + result;
		}
		return result;
	}

	public static String[] splitString(String contents, char delim)
	{
		int delimeters = 0;

		// count number of delimiter characters in string

		for (int a = 0; a < contents.length(); a++)
		{
			if (contents.charAt(a) == delim)
				delimeters++;
		}
		// no delimiter found, return empty data array

		if (delimeters == 0)
		{
			String dataArray[] = new String[0];
			return dataArray;
		}

		// create sufficient memory block

		String dataArray[] = new String[delimeters];

		// clear data array before using

		for (int a = 0; a < delimeters; a++)
			dataArray[a] = "";
		delimeters = 0;
		for (int a = 0; a < contents.length(); a++)
		{
			if (contents.charAt(a) == delim)
			{
				delimeters++;
			}
			else
			{
				dataArray[delimeters] = dataArray[delimeters] +
										  contents.charAt(a);
			}
		}
		return dataArray;
	}

	private static String extractField(String recvPacket, int field)
	{

		// first four character in recvBuff identifies the packet

		recvPacket = recvPacket.substring(4);
		StringBuffer tag = new StringBuffer();
		int s = CommandHandler.indexOfString(recvPacket, RequestBuilder.fieldTag((char) field, tag).toString());

		// the two characters after the tag hold the field length
		return recvPacket.substring(s + 6, s + 6 + (recvPacket.charAt(s + 4) * 256 + recvPacket.charAt(s + 5)));
	}

	public static void handleCommand()
	{

        String[] commands;
        
        if (MainCanvas.pendingAction.substring(0,2).equals("-2"))
        {
        
            commands = splitString(MainCanvas.pendingAction, '*');
            
        }
        else
        {
        	commands = splitString(MainCanvas.pendingAction, '=');
        	
        }

		if (commands[0].compareTo("0") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{
				try
				{
					connection.mode = 0;
					connection.start();
					showAlert("Mendaftar", "disambungkan ;d...",
								"Kembali", "");
				}
				catch (Exception ex)
				{
					try
					{
						connection = new SocketClient();
						connection.mode = 0;
						connection.start();
						showAlert("Mendaftar", "disambungkan ;d...",
									"Kembali", "");
					}
					catch (Exception ex2)
					{

						showAlert("Kesalahan", "Kesalahan saat mendaftar , coba lagi : " +
									 ex2.getMessage(), "Kembali", "");
					}
				}
				MainCanvas.currentScreen = 2;

			}
		}
		else if (commands[0].compareTo("2") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{

				MainCanvas.settingsStore.openStore();
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[5], 1);
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[6], 2);
				MainCanvas.settingsStore.saveRecord("" + MainCanvas.featureFlags[0], 3);
				MainCanvas.settingsStore.saveRecord("" + MainCanvas.featureFlags[1], 4);
				MainCanvas.settingsStore.closeStore();
				try
				{
					connection.mode = 1;
					connection.start();
				}
				catch (Exception ex)
				{
					try
					{
						connection = new SocketClient();
						connection.mode = 1;
						connection.start();
					}
					catch (Exception ex2)
					{

						showAlert("Kesalahan", ex2.getMessage(),
									"Kembali", "");
					}
				}
			}
			else if (commands[1].compareTo("1") == 0)
			{

				MainCanvas.currentScreen = 0;
				max99.canv.repaint();

			}
			else if (commands[1].compareTo("2") == 0)
			{

				MainCanvas.currentScreen = 3;
				max99.canv.repaint();

			}
			else if (commands[1].compareTo("3") == 0)
			{

				MainCanvas.currentScreen = 4;
				max99.canv.repaint();

			}
			else if (commands[1].compareTo("4") == 0)
			{

				MainCanvas.currentScreen = 1;
				max99.canv.repaint();

			}
		}

		else if (commands[0].compareTo("1") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{

				// now request for authentication code
				if (MainCanvas.fieldValues[42].trim().length() == 0 || MainCanvas.fieldValues[42].trim().charAt(0)!= '+')
				{
					showAlert("Kesalahan", "Silakan masusukan nomor dalam format internsional, misalnya +15550001234",
								"", "Kembali");
					return;
				}

				connection.send(RequestBuilder.authCodeRequest(MainCanvas.fieldValues[5].trim().toLowerCase(),
				MainCanvas.fieldValues[6].trim(), "-1", MainCanvas.fieldValues[42].trim()));

			}
			else if (commands[1].compareTo("1") == 0)
			{
			 connection.send(RequestBuilder.authCodeRequest(MainCanvas.fieldValues[5].trim().toLowerCase(),
			 MainCanvas.fieldValues[6].trim(), MainCanvas.fieldValues[47].trim(), MainCanvas.fieldValues[42].trim()));
			}
			else if (commands[1].compareTo("2") == 0)
			{
				MainCanvas.currentScreen = 5;
				max99.canv.repaint();

			}
			else if (commands[1].compareTo("3") == 0)
			{
				 showAlert("Bantuan", "Enter your mobile number then press 'Send authentication code' button, you should get your authentication code at the supplied number. When you receive your authentication code enter it and press 'Authenticate Me' button. Your ID will be authenticated imediately if you enter valid authentication code. In case of any problem send email to contact@messenger.example or post your problem at forum.messenger.example", "", "Kembali");

			}


			MainCanvas.authPending = 0;

		}
		else if (commands[0].compareTo("3") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{

				MainCanvas.settingsStore.openStore();
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[7], 9);
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[8], 10);
				MainCanvas.settingsStore.closeStore();
				showAlert("Info", "IP Disimpan!", "", "Kembali");
				MainCanvas.currentScreen = 2;

			}
			else if (commands[1].compareTo("1") == 0)
			{
				PageFetcher addr = new PageFetcher(MainCanvas.ipListUrl, 0);
				addr.start();
				return;
			}

		}
		else if (commands[0].compareTo("4") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{
				PageFetcher addr = new PageFetcher(MainCanvas.serverUrlBase + "forgot.php?id=" + MainCanvas.fieldValues[9], 1);
				addr.start();
				return;
			}

		}
		else if (commands[0].compareTo("5") == 0)
		{
			if (commands[2].compareTo("0") == 0)
			{
				if (commands[1].compareTo("0") == 0)
				{
					PageFetcher addr = new PageFetcher(MainCanvas.serverUrlBase + "profiles.php?s=" + MainCanvas.pageKey + "" +
					MainCanvas.fieldValues[5].trim().toLowerCase() +
					"" + MainCanvas.fieldValues[5].trim().toLowerCase(), 1);
					addr.start();
					return;
				}
				else if (commands[1].compareTo("1") == 0)
				{
					PageFetcher addr = new PageFetcher(MainCanvas.serverUrlBase + "accounts.php?s=" + MainCanvas.pageKey + "" +
					MainCanvas.fieldValues[5].trim().toLowerCase(), 1);

					addr.start();
					return;
				}
				else if (commands[1].compareTo("2") == 0)
				{
					PageFetcher addr = new PageFetcher(MainCanvas.serverUrlBase + "" + MainCanvas.pageKey + "" +
					MainCanvas.fieldValues[5].trim().toLowerCase(), 1);

					addr.start();
					return;
				}
				else if (commands[1].compareTo("3") == 0)
				{
					PageFetcher addr = new PageFetcher(MainCanvas.serverUrlBase + "offline.php?s=" + MainCanvas.pageKey + "" +
					MainCanvas.fieldValues[5].trim().toLowerCase(), 1);
					addr.start();
					return;
				}
				else if (commands[1].compareTo("4") == 0)
				{
					PageFetcher addr = new PageFetcher(MainCanvas.serverUrlBase + "" + MainCanvas.pageKey + "" +
					MainCanvas.fieldValues[5].trim().toLowerCase(), 1);
					addr.start();
					return;
				}
				else if (commands[1].compareTo("5") == 0)
				{
					MainCanvas.currentScreen = 8;
					max99.canv.repaint();
					return;
				}
			}
			else if (commands[2].compareTo("1") == 0)
			{
				int newIndex = findOrAddChat(commands[3], 0, 1);
				selectChat(newIndex, 1);
				return;
			}
			else if (commands[2].compareTo("2") == 0)
			{

				MainCanvas.listItems = new String[3];
				MainCanvas.listItems[0] = "Kirim surat";
				MainCanvas.listItems[1] = "Hapus kontak";
				MainCanvas.listItems[2] = "Lihat profil";
				MainCanvas.promptTitle = commands[3];
				MainCanvas.promptAction = "46";
				MainCanvas.screenScroll[20] = MainCanvas.lineHeight + 12;
				MainCanvas.selectedItem[20] = 0;
				MainCanvas.currentScreen = 20;
				max99.canv.repaint();

			}
			else if (commands[2].compareTo("3") == 0)
			{
				if (commands[1].compareTo("0") == 0)
				{

					MainCanvas.currentScreen = 13;
					MainCanvas.menuOpen = 0;
					max99.canv.repaint();
				}
				else if (commands[1].compareTo("3") == 0)
				{

					MainCanvas.menuOpen = 0;
					MainCanvas.currentScreen = 8;
					max99.canv.repaint();
				}
				else if (commands[1].compareTo("5") == 0)
				{

					MainCanvas.menuOpen = 0;
					connection.signingOut = 1;
					connection.send(RequestBuilder.signOut());
				}
				else if (commands[1].compareTo("6") == 0)
				{
					MainCanvas.midletApp.exitMIDlet();
				}
				else
				{
					MainCanvas.subMenuOpen = 1;
					MainCanvas.subMenuIndex = 0;
					max99.canv.repaint();
				}
			}
			else if ((commands[2].compareTo("4") == 0) & (MainCanvas.menuIndex == 1))
			{
				if (commands[1].compareTo("0") == 0)
				{
					PageFetcher addr = new PageFetcher(MainCanvas.serverUrlBase + "profiles.php?s=" + MainCanvas.pageKey + "" +
					MainCanvas.fieldValues[5].trim().toLowerCase() +
					"" + MainCanvas.fieldValues[5].trim().toLowerCase(), 1);
					addr.start();
				}
				else if (commands[1].compareTo("1") == 0)
				{
					PageFetcher addr = new PageFetcher(MainCanvas.serverUrlBase + "accounts.php?s=" + MainCanvas.pageKey + "" +
					MainCanvas.fieldValues[5].trim().toLowerCase(), 1);

					addr.start();
				}
				else if (commands[1].compareTo("2") == 0)
				{
					PageFetcher addr = new PageFetcher(MainCanvas.serverUrlBase + "" + MainCanvas.pageKey + "" +
					MainCanvas.fieldValues[5].trim().toLowerCase(), 1);

					addr.start();
				}
				else if (commands[1].compareTo("3") == 0)
				{
					PageFetcher addr = new PageFetcher(MainCanvas.serverUrlBase + "offline.php?s=" + MainCanvas.pageKey + "" +
					MainCanvas.fieldValues[5].trim().toLowerCase(), 1);

					addr.start();
				}
				else if (commands[1].compareTo("4") == 0)
				{
					PageFetcher addr = new PageFetcher(MainCanvas.serverUrlBase + "" + MainCanvas.pageKey + "" +
					MainCanvas.fieldValues[5].trim().toLowerCase(), 1);

					addr.start();
				}
				MainCanvas.menuOpen = 0;
				return;
			}
			else if ((commands[2].compareTo("4") == 0) & (MainCanvas.menuIndex == 2))
			{
				int currentState = Integer.parseInt(commands[1]);
				connection.send(RequestBuilder.setStatus("" + (currentState + 1)));
				MainCanvas.menuOpen = 0;
				max99.canv.repaint();
				return;
			}
			else if ((commands[2].compareTo("4") == 0) & (MainCanvas.menuIndex == 4))
			{
				if (commands[1].compareTo("0") == 0)
				{
					MainCanvas.menuOpen = 0;
					MainCanvas.currentScreen = 9;
					max99.canv.repaint();
					return;
				}
				else if (commands[1].compareTo("1") == 0)
				{
					connection.send(RequestBuilder.blockListRequest());
					MainCanvas.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (commands[1].compareTo("2") == 0)
				{
					MainCanvas.clearChatLists();
					max99.canv.repaint();
				}
				else if (commands[1].compareTo("3") == 0)
				{

					MainCanvas.menuOpen = 0;
					MainCanvas.currentScreen = 27;
					max99.canv.repaint();
				}
				else if (commands[1].compareTo("4") == 0)
				{
					max99.dsp.setCurrent(null);

				}
				else if (commands[1].compareTo("5") == 0)
				{
					MainCanvas.menuOpen = 0;
					MainCanvas.currentScreen = 29;
					max99.canv.repaint();
					return;
				}


			}
		}
		else if (commands[0].compareTo("6") == 0)
		{
			if (commands[2].compareTo("0") == 0)
			{
				if (commands[1].compareTo("0") == 0)
				{
					connection.send(RequestBuilder.roomsRequest());
					return;
				}
				else if (commands[1].compareTo("1") == 0)
				{

					connection.send(RequestBuilder.moreRoomsRequest());
					return;
				}

			}
			else if (commands[2].compareTo("1") == 0)
			{

				connection.send(RequestBuilder.joinRoom(commands[3]));
				return;
			}
			else if (commands[2].compareTo("2") == 0)
			{

				connection.send(RequestBuilder.joinRoom(commands[3]));
				return;
			}
			else if (commands[2].compareTo("3") == 0)
			{
				if (commands[1].compareTo("1") == 0)
				{

					MainCanvas.fieldValues[17] = MainCanvas.roomNames[0];
					MainCanvas.fieldValues[18] = MainCanvas.roomNames[1];
					MainCanvas.fieldValues[19] = MainCanvas.roomNames[2];
					MainCanvas.fieldValues[20] = MainCanvas.roomNames[3];
					MainCanvas.fieldValues[21] = MainCanvas.roomNames[4];
					MainCanvas.currentScreen = 11;
					MainCanvas.menuOpen = 0;
					max99.canv.repaint();
				}
				else if (commands[1].compareTo("2") == 0)
				{

					connection.send(RequestBuilder.roomListRequest());
					MainCanvas.menuOpen = 0;
					max99.canv.repaint();
				}
				else if (commands[1].compareTo("3") == 0)
				{

					connection.send(RequestBuilder.roomsRequest());
					MainCanvas.menuOpen = 0;
					max99.canv.repaint();
				}
				else if (commands[1].compareTo("4") == 0)
				{

					connection.send(RequestBuilder.moreRoomsRequest());
					MainCanvas.menuOpen = 0;
					max99.canv.repaint();
				}
				else if (commands[1].compareTo("5") == 0)
				{

					MainCanvas.currentScreen = 18;
					MainCanvas.menuOpen = 0;
					max99.canv.repaint();
				}
				else
				{
					MainCanvas.subMenuOpen = 1;
					MainCanvas.subMenuIndex = 0;
					max99.canv.repaint();
					return;
				}
			}
			else if ((commands[2].compareTo("4") == 0) & (MainCanvas.menuIndex == 0))
			{
				if (commands[1].compareTo("0") == 0)
				{
					MainCanvas.currentScreen = 15;
					MainCanvas.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (commands[1].compareTo("1") == 0)
				{
					MainCanvas.currentScreen = 16;
					MainCanvas.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (commands[1].compareTo("2") == 0)
				{
					MainCanvas.currentScreen = 17;
					MainCanvas.menuOpen = 0;
					max99.canv.repaint();
					return;
				}

			}
		}
		else if (commands[0].compareTo("7") == 0)
		{

			// chat menu
			String chatType = "" + MainCanvas.tabTypes.elementAt(MainCanvas.selectedIndex);
			if (chatType.compareTo("p") == 0)
			{
				if (commands[2].compareTo("3") == 0)
				{
					if (commands[1].compareTo("1") == 0)
					{
						PageFetcher addr = new PageFetcher(MainCanvas.serverUrlBase + "profiles.php?s=" + MainCanvas.pageKey + "" +
						MainCanvas.currentChatName.trim().toLowerCase() + "" + MainCanvas.fieldValues[5].trim().toLowerCase(), 1);
						addr.start();
						MainCanvas.menuOpen = 0;
						return;
					}
					if (commands[1].compareTo("2") == 0)
					{
						camera = new CameraThread();
						camera.start();
						MainCanvas.menuOpen = 0;
						return;
					}
					if (commands[1].compareTo("3") == 0)
					{
						VoiceRecordForm.recordMode = 1;
						VoiceRecordForm form = new VoiceRecordForm(MainCanvas.currentChatName);
						Thread t = new Thread(form);
						t.start();
						MainCanvas.menuOpen = 0;
						return;
					}
					if (commands[1].compareTo("4") == 0)
					{

						String entries[] = new String[MainCanvas.onlineEntries.length];
						int size = MainCanvas.onlineEntries.length;
						if (size <= 0)
						{
							MainCanvas.menuOpen = 0;
							MainCanvas.subMenuIndex = 0;
							MainCanvas.currentScreen = 7;
							showAlert("Kesalahan", "Kamu tidak dapat membuat group obrolan, gak ada kontak kamu yang online :t", "", "Lanjutkan");
							return;
						}
						for (int c = 0; c < size; c++)
							entries[c] = MainCanvas.onlineEntries[c].substring(0, MainCanvas.onlineEntries[c].length() - 2);
						MainCanvas.listItems = entries;
						MainCanvas.promptTitle = "Buat group";
						MainCanvas.menuOpen = 0;
						MainCanvas.promptAction = "45";
						MainCanvas.returnScreen = MainCanvas.currentScreen;
						MainCanvas.selectedItem[20] = 0;
						MainCanvas.currentScreen = 20;
						max99.canv.repaint();
						return;
					}
					if (commands[1].compareTo("6") == 0)
					{
						MainCanvas.menuOpen = 0;
						removeCurrentChat();
						max99.canv.repaint();
						return;
					}
					MainCanvas.subMenuOpen = 1;
					MainCanvas.subMenuIndex = 0;
					max99.canv.repaint();
					return;
				}
				else if ((commands[2].compareTo("4") == 0) &
				 (MainCanvas.menuIndex == 0))
				{
					if (commands[1].compareTo("0") == 0)
					{
						MainCanvas.currentScreen = 13;
						MainCanvas.menuOpen = 0;
						MainCanvas.fieldValues[10] = MainCanvas.currentChatName;
						max99.canv.repaint();
					}
					else if (commands[1].compareTo("1") == 0)
					{

						connection.send(RequestBuilder.ignoreUser(MainCanvas.currentChatName, "0"));
						MainCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
				}
				if ((commands[2].compareTo("4") == 0) & (MainCanvas.menuIndex == 5))
				{
					if (commands[1].compareTo("0") == 0)
					{

						// save the text of the current chat to a file
						int limit = ((Vector)MainCanvas.chatMessageLists.elementAt(
						MainCanvas.selectedIndex)).size();
						String chatText = "";
						for (int x = 0;x < limit; x++)
						{
							chatText += ((Vector)MainCanvas.chatSenderLists.elementAt(
						MainCanvas.selectedIndex)).elementAt(x).toString() + " : ";
							chatText += ((Vector)MainCanvas.chatMessageLists.elementAt(
						MainCanvas.selectedIndex)).elementAt(x).toString() + "\n\r";

						}
						String fname = buildLogKey(new Date(System.currentTimeMillis()).toString());
						FileSaveThread saver = new FileSaveThread(chatText.getBytes(),
						fname + ".txt");
						saver.start();
						MainCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (commands[1].compareTo("1") == 0)
					{

						MainCanvas.menuOpen = 0;
						int limit = ((Vector)MainCanvas.chatMessageLists.elementAt(
						MainCanvas.selectedIndex)).size();
						if (limit <= 0)
						{
							showAlert("Kesalahan", "No text found on the current chat screen", "", "Lanjutkan");
							return;
						}
						MainCanvas.inputBox.setString(((Vector)MainCanvas.chatMessageLists.elementAt(
						MainCanvas.selectedIndex)).elementAt(limit - 1).toString());
						max99.curr = MainCanvas.inputBox;
						max99.dsp.setCurrent(MainCanvas.inputBox);
						MainCanvas.inputBox.setCommandListener(max99.canv);
						return;
					}
				}
			}
			else if (chatType.compareTo("r") == 0)
			{
				if (commands[2].compareTo("3") == 0)
				{

					if (commands[1].compareTo("0") == 0)
					{
						connection.send(RequestBuilder.userListRequest(MainCanvas.currentChatName, "40"));
						MainCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (commands[1].compareTo("1") == 0)
					{

						connection.send(RequestBuilder.userListRequest(MainCanvas.currentChatName, "41"));
						MainCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (commands[1].compareTo("2") == 0)
					{

						connection.send(RequestBuilder.userListRequest(MainCanvas.currentChatName, "43"));
						MainCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (commands[1].compareTo("3") == 0)
					{

						connection.send(RequestBuilder.userListRequest(MainCanvas.currentChatName, "42"));
						MainCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (commands[1].compareTo("5") == 0)
					{
						showAlert("Mengeluarkan..", "Cape deeeeech :t :t..", "", "Lanjutkan");
						connection.send(RequestBuilder.leaveRoom(MainCanvas.currentChatName));
						MainCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
					else
					{
						MainCanvas.subMenuOpen = 1;
						MainCanvas.subMenuIndex = 0;
						max99.canv.repaint();
						return;
					}
				}
				else if (commands[2].compareTo("4") == 0)
				{
					if (commands[1].compareTo("0") == 0)
					{
						// save the text of the current chat to a file
						int limit = ((Vector)MainCanvas.chatMessageLists.elementAt(
						MainCanvas.selectedIndex)).size();
						String chatText = "";
						for (int x = 0;x < limit; x++)
						{
							chatText += ((Vector)MainCanvas.chatSenderLists.elementAt(
						MainCanvas.selectedIndex)).elementAt(x).toString() + " : ";
							chatText += ((Vector)MainCanvas.chatMessageLists.elementAt(
						MainCanvas.selectedIndex)).elementAt(x).toString() + "\n\r";

						}

						String fname = buildLogKey(new Date(System.currentTimeMillis()).toString());
						FileSaveThread saver = new FileSaveThread(chatText.getBytes(),
						fname + ".txt");
						saver.start();
						MainCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (commands[1].compareTo("1") == 0)
					{
						MainCanvas.menuOpen = 0;
						int limit = ((Vector)MainCanvas.chatMessageLists.elementAt(
						MainCanvas.selectedIndex)).size();
						if (limit > 0)
						{
							MainCanvas.inputBox.setString(((Vector)MainCanvas.chatMessageLists.elementAt(
							MainCanvas.selectedIndex)).elementAt(limit - 1).toString());
							max99.curr = MainCanvas.inputBox;
							max99.dsp.setCurrent(MainCanvas.inputBox);
							MainCanvas.inputBox.setCommandListener(max99.canv);
						}
						else
						{
							showAlert("Kesalahan", "No text found on the current chat screen", "", "Lanjutkan");
						}
					}
					else if (commands[1].compareTo("2") == 0)
					{
						MainCanvas.menuOpen = 0;
						max99.canv.repaint();
						connection.send(RequestBuilder.chatInfoRequest());
					}
				}
				if (commands[2].compareTo("4") == 0)
				{
					MainCanvas.subMenuOpen = 1;
					max99.canv.repaint();
					return;
				}
			}
			else if (chatType.compareTo("g") == 0)
			{
				if (commands[2].compareTo("3") == 0)
				{
					if (commands[1].compareTo("0") == 0)
					{

						String entries[] = new String[MainCanvas.onlineEntries.length];
						int size = MainCanvas.onlineEntries.length;
						if (size <= 0)
						{
							MainCanvas.menuOpen = 0;
							MainCanvas.subMenuIndex = 0;
							MainCanvas.currentScreen = 7;
							showAlert("Kesalahan", "Kamu tidak dapat mengundang sekarang, gak ada kontak kamu yang online :e",
										"", "Lanjutkan");
							return;
						}
						for (int c = 0; c < size; c++)
							entries[c] = MainCanvas.onlineEntries[c].substring(0, MainCanvas.onlineEntries[c].length() - 2);
						MainCanvas.listItems = entries;
						MainCanvas.promptTitle = "Undang teman";
						MainCanvas.menuOpen = 0;
						MainCanvas.promptAction = "49";
						MainCanvas.returnScreen = MainCanvas.currentScreen;
						MainCanvas.selectedItem[20] = 0;
						MainCanvas.currentScreen = 20;
						max99.canv.repaint();

					}
					else if (commands[1].compareTo("1") == 0)
					{
						connection.send(RequestBuilder.userListRequest(MainCanvas.currentChatName, "42"));
						MainCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (commands[1].compareTo("2") == 0)
					{
						connection.send(RequestBuilder.userListRequest(MainCanvas.currentChatName, "41"));
						MainCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (commands[1].compareTo("4") == 0)
					{
						showAlert("Mengeluarkan..", "Cape deeeeech :t :t..", "", "Lanjutkan");
						connection.send(RequestBuilder.leaveGroup(MainCanvas.currentChatName));
						MainCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
					else
					{
						MainCanvas.subMenuOpen = 1;
						MainCanvas.subMenuIndex = 0;
						max99.canv.repaint();
						return;
					}
				}
				else if ((commands[2].compareTo("4") == 0) &
						 (MainCanvas.menuIndex == 3))
				{
					if (commands[1].compareTo("0") == 0)
					{
						// save the text of the current chat to a file
						int limit = ((Vector)MainCanvas.chatMessageLists.elementAt(
						MainCanvas.selectedIndex)).size();
						String chatText = "";
						for (int x = 0;x < limit; x++)
						{
							chatText += ((Vector)MainCanvas.chatSenderLists.elementAt(
						MainCanvas.selectedIndex)).elementAt(x).toString() + " : ";
							chatText += ((Vector)MainCanvas.chatMessageLists.elementAt(
						MainCanvas.selectedIndex)).elementAt(x).toString() + "\n\r";

						}

						String fname = buildLogKey(new Date(System.currentTimeMillis()).toString());
						FileSaveThread saver = new FileSaveThread(chatText.getBytes(),
						fname + ".txt");
						saver.start();
						MainCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (commands[1].compareTo("1") == 0)
					{
						MainCanvas.menuOpen = 0;
						int limit = ((Vector)MainCanvas.chatMessageLists.elementAt(
						MainCanvas.selectedIndex)).size();
						if (limit <= 0)
						{
							showAlert("Kesalahan", "No text found on the current chat screen", "", "Lanjutkan");
							return;
						}
						MainCanvas.inputBox.setString(((Vector)MainCanvas.chatMessageLists.elementAt(
						MainCanvas.selectedIndex)).elementAt(limit - 1).toString());
						max99.curr = MainCanvas.inputBox;
						max99.dsp.setCurrent(MainCanvas.inputBox);
						MainCanvas.inputBox.setCommandListener(max99.canv);
						return;
					}
				}
			}
			else if (chatType.compareTo("gr") == 0)
			{
				   if (commands[2].compareTo("3") == 0)
				   {
					   if (commands[1].compareTo("0") == 0)
					   {

						   connection.send(RequestBuilder.userListRequest(MainCanvas.currentChatName, "44"));
						   MainCanvas.menuOpen = 0;
						   max99.canv.repaint();
						   return;
			            }
			            else if (commands[1].compareTo("1") == 0)
			            {
							MainCanvas.groupMode = 1;
							MainCanvas.menuOpen = 0;
							max99.curr = MainCanvas.inputBox;
							max99.dsp.setCurrent(MainCanvas.inputBox);
							MainCanvas.inputBox.setCommandListener(max99.canv);
							return;
			            }
			            else if (commands[1].compareTo("3") == 0)
			            {
							connection.send(RequestBuilder.sendMessage("join#" + MainCanvas.currentChatName,
											MainCanvas.fieldValues[26].toLowerCase().trim()));
							MainCanvas.menuOpen = 0;
							max99.canv.repaint();
							return;
			            }
			            else if (commands[1].compareTo("4") == 0)
			            {
								MainCanvas.currentScreen = 18;
								MainCanvas.menuOpen = 0;
								max99.canv.repaint();
								return;

			            }
			            else if (commands[1].compareTo("5") == 0)
			            {
							connection.send(RequestBuilder.sendMessage("leave#" + MainCanvas.currentChatName,
											MainCanvas.fieldValues[26].toLowerCase().trim()));
								MainCanvas.menuOpen = 0;
								max99.canv.repaint();
								return;
			            }


					   else
					   {
							MainCanvas.subMenuOpen = 1;
							MainCanvas.subMenuIndex = 0;
							max99.canv.repaint();
							return;
						}
					}
					else if (commands[2].compareTo("4") == 0)
					{
					   if (commands[1].compareTo("0") == 0)
					   {
						   connection.send(RequestBuilder.userListRequest(MainCanvas.currentChatName, "40"));
						   MainCanvas.menuOpen = 0;
						   max99.canv.repaint();
						   return;
						}
						else if (commands[1].compareTo("1") == 0)
						{
						   connection.send(RequestBuilder.userListRequest(MainCanvas.currentChatName, "41"));
						   MainCanvas.menuOpen = 0;
						   max99.canv.repaint();
						   return;
						}
						else if (commands[1].compareTo("2") == 0)
						{
							showAlert("Mengeluarkan..", "Cape deeeeech :t :t..", "", "Lanjutkan");
							connection.send(RequestBuilder.leaveRoom(MainCanvas.currentChatName));
							MainCanvas.menuOpen = 0;
							max99.canv.repaint();
						}
					}
			}

		}
		else if (commands[0].compareTo("8") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{
				MainCanvas.settingsStore.openStore();
				MainCanvas.settingsStore.saveRecord(MainCanvas.featureFlags[2] + "", 5);
				MainCanvas.settingsStore.saveRecord(MainCanvas.featureFlags[3] + "", 6);
				MainCanvas.settingsStore.saveRecord(
				MainCanvas.featureFlags[4] + "", 7);

				MainCanvas.settingsStore.saveRecord(MainCanvas.featureFlags[5] + "", 8);
				MainCanvas.settingsStore.saveRecord(MainCanvas.themeFlags[0] + "", 11);
				MainCanvas.settingsStore.saveRecord(MainCanvas.themeFlags[1] + "", 12);
				MainCanvas.settingsStore.saveRecord(MainCanvas.themeFlags[2] + "", 13);
				MainCanvas.settingsStore.saveRecord(MainCanvas.themeFlags[3] + "", 14);
				MainCanvas.settingsStore.saveRecord(
				MainCanvas.featureFlags[6] + "", 17);
				MainCanvas.settingsStore.saveRecord(MainCanvas.themeFlags[4] + "", 18);
				MainCanvas.settingsStore.saveRecord(
				MainCanvas.featureFlags[7] + "", 29);
				MainCanvas.settingsStore.saveRecord(MainCanvas.featureFlags[8] + "", 33);

				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[48] + "", 34);
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[49] + "", 35);

				MainCanvas.settingsStore.closeStore();
				showAlert("Info", "Pengaturan disimpan :e!", "", "Lanjutkan");
				MainCanvas.currentScreen = 5;
				MainCanvas.selectedItem[5] = 0;
				return;
			}
			else if (commands[1].compareTo("1") == 0)
			{
				MainCanvas.currentScreen = 23;
				max99.canv.repaint();

			}
			else if (commands[1].compareTo("2") == 0)
			{

				MainCanvas.currentScreen = 26;
				max99.canv.repaint();
				return;
			}
			else if (commands[1].compareTo("3") == 0)
			{

				MainCanvas.currentScreen = 28;
				max99.canv.repaint();
				return;
			}
			else if (commands[1].compareTo("4") == 0)
			{

				ImageCache.clear("MAX99");
				ImageFetcher addr = new ImageFetcher(MainCanvas.serverUrlBase + "e.png", -3);
				addr.start();
				showAlert("Info", "Emot telah selesai diperbarui |v|9", "", "Lanjutkan");
				return;
			}
		}
		else if (commands[0].compareTo("9") == 0)
		{


			SmsSender sms = new SmsSender(
			MainCanvas.fieldValues[12], MainCanvas.fieldValues[22] + " ngundang kamu untuk gabung max99 mobile instant messenger, kamu bisa download max99 di wap.messenger.example");

			sms.start();
			return;
		}


		else if (commands[0].compareTo("10") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{
				connection.send(RequestBuilder.buddyRequest(MainCanvas.requestSenders.elementAt(MainCanvas.requestSenders.size() - 1)
													 + "", "", "0"));

				MainCanvas.requestSenders.removeElement(MainCanvas.requestSenders.elementAt(MainCanvas.requestSenders.size() - 1)
													 + "");
				MainCanvas.requestMessages.removeElement(MainCanvas.requestMessages.elementAt(MainCanvas.requestMessages.size() - 1)
													 + "");
				MainCanvas.screenScroll[MainCanvas.currentScreen] = MainCanvas.lineHeight + 12;
				showAlert("Pesan", "", "Kembali", "");
				if (MainCanvas.requestSenders.size() == 0)
				{
					if (MainCanvas.authPending == 0)
						MainCanvas.currentScreen = 5;
					else
						MainCanvas.currentScreen = 1;
				}


			}
			else if (commands[1].compareTo("1") == 0)
			{
				connection.send(RequestBuilder.ignoreUser(
				MainCanvas.requestSenders.elementAt(MainCanvas.requestSenders.size() - 1) + "", "0"));


				MainCanvas.requestSenders.removeElement(MainCanvas.requestSenders.elementAt(MainCanvas.requestSenders.size() - 1)
													 + "");
				MainCanvas.requestMessages.removeElement(MainCanvas.requestMessages.elementAt(MainCanvas.requestMessages.size() - 1)
													 + "");
				MainCanvas.screenScroll[MainCanvas.currentScreen] = MainCanvas.lineHeight + 12;
				showAlert("Pesan", "", "Kembali", "");
				if (MainCanvas.requestSenders.size() == 0)
				{
					if (MainCanvas.authPending == 0)
						MainCanvas.currentScreen = 5;
					else
						MainCanvas.currentScreen = 1;
				}

			}
			else if (commands[1].compareTo("2") == 0)
			{
				MainCanvas.requestSenders.removeElement(MainCanvas.requestSenders.elementAt(MainCanvas.requestSenders.size() - 1)
													 + "");
				MainCanvas.requestMessages.removeElement(MainCanvas.requestMessages.elementAt(MainCanvas.requestMessages.size() - 1)
													 + "");

				MainCanvas.screenScroll[MainCanvas.currentScreen] = MainCanvas.lineHeight + 12;
				if (MainCanvas.requestSenders.size() == 0)
				{
					if (MainCanvas.authPending == 0)
						MainCanvas.currentScreen = 5;
					else
						MainCanvas.currentScreen = 1;
				}

			}
			else if (commands[1].compareTo("3") == 0)
			{
				MainCanvas.requestSenders.removeAllElements();
				MainCanvas.requestMessages.removeAllElements();
				MainCanvas.currentScreen = 5;
			}
			else if (commands[1].compareTo("4") == 0)
			{

				showAlert("Pesan", "", "Kembali", "");
				connection.send(RequestBuilder.ignoreUser("1", "1"));
				MainCanvas.requestSenders.removeAllElements();
				MainCanvas.requestMessages.removeAllElements();
				if (MainCanvas.authPending == 0)
					MainCanvas.currentScreen = 5;
				else
					MainCanvas.currentScreen = 1;

			}

			max99.canv.repaint();
			return;

		}
		else if (commands[0].compareTo("11") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{

				connection.send(RequestBuilder.saveFavoriteRooms(MainCanvas.fieldValues[17], MainCanvas.fieldValues[18],
				MainCanvas.fieldValues[19], MainCanvas.fieldValues[20], MainCanvas.fieldValues[21]));
			}

		}
		else if (commands[0].compareTo("13") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{
				connection.send(RequestBuilder.buddyRequest(MainCanvas.fieldValues[10], MainCanvas.fieldValues[11], "1"));
				MainCanvas.fieldValues[10] = "";
				MainCanvas.fieldValues[11] = "";
				showAlert("Pesan", "Permintaan menambahkan kamu telah terkirim :e...", "Kembali", "");
				MainCanvas.currentScreen = 5;
			}


		}
		else if (commands[0].compareTo("15") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{

				connection.send(RequestBuilder.joinRoom(MainCanvas.fieldValues[23]));

			}
		}
		else if (commands[0].compareTo("16") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{

				connection.send(RequestBuilder.createRoom(MainCanvas.fieldValues[24]));

			}
		}
		else if (commands[0].compareTo("17") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{

				connection.send(RequestBuilder.searchRooms(MainCanvas.fieldValues[25]));

			}
		}
		else if (commands[0].compareTo("18") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{
				MainCanvas.settingsStore.openStore();
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[26] + "", 15);
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[27] + "", 16);
				MainCanvas.settingsStore.closeStore();
				showAlert("Info", "Setup lenkap :t!", "", "Lanjutkan");
				return;
			}
			else if (commands[1].compareTo("1") == 0)
			{

				PageFetcher addr = new PageFetcher(
						(MainCanvas.multiSetLoginUrl + "" +
						 MainCanvas.fieldValues[26].toLowerCase().trim()
						 + "&pass=" +
						 MainCanvas.fieldValues[27].toLowerCase().trim()
						 + "&regid=" +
						 MainCanvas.fieldValues[5].toLowerCase().trim()
						), 2);
						addr.start();
				MainCanvas.currentScreen = MainCanvas.chatSenderLists.size()>0 ? 7 : 6;
				showAlert("Info", "Multi set login command executed successfully :e", "", "Lanjutkan");
				return;

			}
			else if (commands[1].compareTo("2") == 0)
			{
				connection.send(RequestBuilder.sendMessage("logout#" + MainCanvas.fieldValues[26].toLowerCase().trim(),
								MainCanvas.fieldValues[26].toLowerCase().trim()));
				MainCanvas.currentScreen = MainCanvas.chatSenderLists.size()>0 ? 7 : 6;
				showAlert("Info", "Multi set kamu dece cuy :t", "", "Lanjutkan");

				return;
			}
			else if (commands[1].compareTo("3") == 0)
			{

				showAlert("Bantuan", "Buat 12 Nick , seperti max1, max2, max3 ....max12, jangan membuat nick sepeti max01 , max02 dll, Nick kamu harus berisi angka 1 ke 12 sampai selesai, kemudian taruh nick pertama di setup terus dengan password untuk semua nick, catatan: password untuk semua nick harus sama, kamu dapat Memasukan/Mengeluarkan nick multi kamu dari  bagian setup.", "Lanjutkan", "");
				return;
			}


		}

		else if (commands[0].compareTo("22") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{
				connection.send(RequestBuilder.sendMail(MainCanvas.fieldValues[28], MainCanvas.fieldValues[29]));
				MainCanvas.fieldValues[28] = "";
				MainCanvas.fieldValues[29] = "";
				return;

			}

		}
		else if (commands[0].compareTo("23") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{
				MainCanvas.settingsStore.openStore();
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[30], 19);
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[31], 20);
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[32], 21);
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[33], 22);
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[34], 23);
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[35], 24);
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[36], 25);
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[37], 26);
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[38], 27);
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[39], 28);
				MainCanvas.settingsStore.closeStore();
				MainCanvas.currentScreen = 8;
				showAlert("Info", "Edit Template lengkap cuy :t!", "", "Lanjutkan");

				return;

			}

		}
		else if (commands[0].compareTo("24") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{
				ImageFetcher addr = new ImageFetcher(commands[2], -1);
				addr.start();
				showAlert("Pesan", "Sedang memuat gambar, silakan tunggu ;d.", "Kembali", "");
				return;
			}
			else if (commands[1].compareTo("1") == 0)
			{

				ImageFetcher addr = new ImageFetcher(commands[2], -2);
				addr.start();
				showAlert("Pesan", "Sedang memuat gambar, silakan tunggu ;d.", "Kembali", "");
				return;
			}
			else if (commands[1].compareTo("2") == 0)
			{

				MainCanvas.currentScreen = 5;
				max99.canv.repaint();
				return;
			}


		}

		else if (commands[0].compareTo("25") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{
				VoiceRecordForm.recordMode = 0;
				VoiceRecordForm form = new VoiceRecordForm("");
				Thread t = new Thread(form);
				form.mediaUrl = commands[2];
				t.start();

				showAlert("Pesan", "Sedang memuat pesan suara, silakan tunggu :e.", "Kembali", "");
				return;
			}
			else if (commands[1].compareTo("1") == 0)
			{

				MainCanvas.currentScreen = 5;
				max99.canv.repaint();
				return;
			}
		}
		else if (commands[0].compareTo("26") == 0)
		{

			if (commands[1].compareTo("0") == 0)
			{
				if ((MainCanvas.fieldValues[43].compareTo("") == 0) | (MainCanvas.fieldValues[44].compareTo("") == 0))
				{
					showAlert("Pesan", "Silakan rincian diisi lengkap", "Kembali", "");
					return;
				}
				MainCanvas.settingsStore.openStore();
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[43] + "", 30);
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[44] + "", 31);
				MainCanvas.settingsStore.closeStore();
				MainCanvas.leftSoftKeyCode = MainCanvas.fieldValues[43];
				MainCanvas.rightSoftKeyCode = MainCanvas.fieldValues[44];
				MainCanvas.currentScreen = 8;
				showAlert("Pesan", "Key mapping lengkap :e", "Kembali", "");
				return;
			} else if (commands[1].compareTo("1") == 0)
			{
				MainCanvas.currentScreen = 5;
				max99.canv.repaint();
				return;
			}

		}

		else if (commands[0].compareTo("27") == 0)
		{

			if (commands[1].compareTo("0") == 0)
			{
				int newIndex;
				newIndex = findOrAddChat(MainCanvas.fieldValues[45].toLowerCase().trim(), 0, 1);
				selectChat(newIndex, 1);
				return;
			}
		}

		else if (commands[0].compareTo("28") == 0)
		{

			if (commands[1].compareTo("0") == 0)
			{
				MainCanvas.settingsStore.openStore();
				MainCanvas.settingsStore.saveRecord(MainCanvas.fieldValues[46] + "", 32);
				MainCanvas.settingsStore.closeStore();
				MainCanvas.currentScreen = 8;
				showAlert("Pesan", "Pengaturan disimpan :e", "Kembali", "");
				return;
			}
		}
		else if (commands[0].compareTo("29") == 0)
		{

			if (commands[1].compareTo("0") == 0)
			{
				MainCanvas.currentScreen = 5;
				max99.canv.repaint();
				return;
			}
		}

		else if (commands[0].compareTo("-1") == 0)
		{
			if (commands[2].compareTo("[checkbox]") == 0)
			{
				int index = Integer.parseInt(commands[3]);
				if (MainCanvas.featureFlags[index] == 0)
					MainCanvas.featureFlags[index] = 1;
				else
					MainCanvas.featureFlags[index] = 0;
			}
			else if (commands[2].compareTo("[group]") == 0)
			{
				int index = Integer.parseInt(commands[3]);
				if (MainCanvas.sectionEnabled[index] == 0)
					MainCanvas.sectionEnabled[index] = 1;
				else
					MainCanvas.sectionEnabled[index] = 0;
			}
			else if (commands[2].compareTo("[textbox]") == 0)
			{
				max99.curr = MainCanvas.textBoxes[MainCanvas.activeTextIndex];
				max99.dsp.setCurrent(MainCanvas.textBoxes[MainCanvas.activeTextIndex]);
				MainCanvas.textBoxes[MainCanvas.activeTextIndex].setCommandListener(max99.canv);
			}
			else if (commands[2].compareTo("[list]") == 0)
			{
				MainCanvas.currentScreen = 7;
				if (commands[1].compareTo("40") == 0)
				{
					// kick user from the room
					connection.send(RequestBuilder.kickUser(MainCanvas.currentChatName, commands[3]));
				}
				else if (commands[1].compareTo("41") == 0)
				{
					// go to personal chat
					int newIndex;
					newIndex = findOrAddChat(commands[3], 0, 1);
					selectChat(newIndex, 1);
				}
				else if (commands[1].compareTo("42") == 0)
				{
					PageFetcher addr = new PageFetcher(MainCanvas.serverUrlBase + "profiles.php?s=" + MainCanvas.pageKey + "" +
					commands[3].trim().toLowerCase() +
					"" + MainCanvas.fieldValues[5].trim().toLowerCase(), 1);
					addr.start();
					MainCanvas.menuOpen = 0;

				}
				else if (commands[1].compareTo("43") == 0)
				{
					// mute user
					connection.send(RequestBuilder.muteUser(MainCanvas.currentChatName, commands[3]));
				}
				else if (commands[1].compareTo("44") == 0)
				{
					// kick user from group
					connection.send(RequestBuilder.sendMessage("kick#" + MainCanvas.currentChatName + "%" +
								commands[3], MainCanvas.fieldValues[26].toLowerCase().trim()));
				}
				else if (commands[1].compareTo("45") == 0)
				{
					// create new private group
					connection.send(RequestBuilder.createGroup(commands[3], MainCanvas.currentChatName));
				}
				else if (commands[1].compareTo("46") == 0)
				{
					MainCanvas.currentScreen = 5;
					if (commands[3].compareTo("Chat") == 0)
					{
						int newIndex;
						newIndex = findOrAddChat(MainCanvas.promptTitle, 0, 1);
						selectChat(newIndex, 1);
					}
					else if (commands[3].compareTo("Kirim surat") == 0)
					{
						MainCanvas.currentScreen = 22;
						MainCanvas.fieldValues[28] = MainCanvas.promptTitle;
					}
					else if (commands[3].compareTo("Kirim gambar") == 0)
					{
						MainCanvas.currentChatName = MainCanvas.promptTitle;
						camera = new CameraThread();
						camera.start();
						MainCanvas.currentScreen = 5;
					}
					else if (commands[3].compareTo("Kirim pesan suara") == 0)
					{
						VoiceRecordForm.recordMode = 1;
						VoiceRecordForm form = new VoiceRecordForm(MainCanvas.promptTitle);
						Thread t = new Thread(form);
						t.start();
						MainCanvas.currentScreen = 5;
					}
					else if (commands[3].compareTo("Hapus kontak") == 0)
					{
						connection.send(RequestBuilder.deleteContact(MainCanvas.promptTitle));
					}
					else if (commands[3].compareTo("Lihat profil") == 0)
					{
						PageFetcher addr = new PageFetcher(MainCanvas.serverUrlBase + "profiles.php?s=" + MainCanvas.pageKey + "" +
								  MainCanvas.promptTitle.trim().toLowerCase() +
								  "" + MainCanvas.fieldValues[5].trim().toLowerCase(), 1);
						addr.start();
					}
				}
				else if (commands[1].compareTo("47") == 0)
				{
					if ((MainCanvas.typingActive == 1) & (MainCanvas.featureFlags[7] == 1))
					{
						MainCanvas.typedText = MainCanvas.typedText + commands[3];
						MainCanvas.currentScreen = 7;
						max99.canv.repaint();
						return;
					}
					String current = MainCanvas.inputBox.getString();
					MainCanvas.inputBox.setString(current + commands[3]);
					max99.curr = MainCanvas.inputBox;
					max99.dsp.setCurrent(MainCanvas.inputBox);
					MainCanvas.inputBox.setCommandListener(max99.canv);
				}
				else if (commands[1].compareTo("48") == 0)
				{

	               int bracket = commands[3].indexOf("]");
	               
				   String room = commands[3].substring(bracket + 2);
				   connection.send(RequestBuilder.joinRoom(room));
		        
				}
				else if (commands[1].compareTo("49") == 0)
				{
					// invite to private group
					connection.send(RequestBuilder.inviteToGroup(MainCanvas.currentChatName, commands[3]));
				}
				else if (commands[1].compareTo("50") == 0)
				{

					if (commands[3].compareTo("Kirim") == 0)
					{
						if (MainCanvas.typedText.compareTo("") != 0)
						{
							MainCanvas.submitChatInput(1);
							MainCanvas.typingActive = 0;
						}
					}
					else if (commands[3].compareTo("Tambahkan emot") == 0)
					{

						MainCanvas.currentScreen = 21;
						max99.canv.repaint();
					}
					else if (commands[3].compareTo("Tambahkan Template") == 0)
					{

						MainCanvas.openTemplateMenu();
						max99.canv.repaint();
					}
					else if (commands[3].compareTo("Sisipkan symbol") == 0)
					{

						MainCanvas.typingActive = 0;
						MainCanvas.inputBox.setString(MainCanvas.typedText);
						max99.curr = MainCanvas.inputBox;
						max99.dsp.setCurrent(MainCanvas.inputBox);
						MainCanvas.inputBox.setCommandListener(max99.canv);
					}

				}
				else if (commands[1].compareTo("51") == 0)
				{
					connection.send(RequestBuilder.ignoreUser(commands[3], "2"));
				}


			}
			max99.canv.repaint();
			return;
		}

		else if (commands[0].compareTo("[radio]") == 0)
		{
			int first = Integer.parseInt(commands[2]);
			int last = Integer.parseInt(commands[3]);
			int mark = Integer.parseInt(commands[1]);
			int a;
			for (a = first; a < last+1; a++)
				if (a == mark)
					MainCanvas.themeFlags[a] = 1;
				else
					MainCanvas.themeFlags[a] = 0;
			max99.canv.repaint();
		}
		else if (commands[0].compareTo("[picture]") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{
				camera.takeSnapshot();
			}
		}
		else if (commands[0].compareTo("-2") == 0)
		{
			if (commands[1].compareTo("0") == 0)
			{
				PageFetcher addr = new PageFetcher((commands[2]), 1);
				addr.start();
			}
			else if (commands[1].compareTo("1") == 0)
			{
				try
				{
					MainCanvas.midletApp.platformRequest(commands[2]);
				}
				catch (Exception ex)
				{
					showAlert("Kesalahan", "Kesalahan saat membuka browser, coba lagi : " + ex.getMessage(),
							"", "Kembali");
				}
			}
		}
	}

	public static void handlePacket(String recvBuff)
	{

		try
		{

			if (CommandHandler.indexOfString(recvBuff, "NOTE") == 0)
			{
				String code = extractField(recvBuff, 1);
				String title = extractField(recvBuff, 2);
				String text = extractField(recvBuff, 3);
				if (code.compareTo("15") == 0)
				{
					String pictureUrl = extractField(recvBuff, 4);
					ImageFetcher addr = new ImageFetcher(pictureUrl, -1);
					addr.start();
				}
				else if (code.compareTo("16") == 0)
				{
					String pictureUrl = extractField(recvBuff, 4);
					ImageFetcher addr = new ImageFetcher(pictureUrl, -1);
					addr.start();
				}
				int tabIndex;
				tabIndex = Integer.parseInt(code);

				showAlert( title, text, "","Lanjutkan" );
			}
			else if (CommandHandler.indexOfString(recvBuff, "CHAL") == 0)
			{
				String password = MainCanvas.fieldValues[6].trim();
				String nick = extractField(recvBuff, 1);
				String nickAndPassword = nick + password;

				MainCanvas.pageKey = extractField(recvBuff, 2);
				String digest = encodeText(password + "max99" +
										 MainCanvas.fieldValues[5].trim().toUpperCase() +
										 MainCanvas.pageKey);
				oSocket = digest.substring(20);
				MainCanvas.pageKey = encodeText(password +
										 MainCanvas.fieldValues[5].trim().toLowerCase() + "");
				int scrambleMode = Integer.parseInt(extractField(recvBuff, 3));
				String answer = transformText(nickAndPassword, scrambleMode);
				
				connection.send(RequestBuilder.loginRequest(MainCanvas.fieldValues[5],
				answer, MainCanvas.featureFlags[1] + "" ));
			}
			else if (CommandHandler.indexOfString(recvBuff, "LOGR") == 0)
			{
				String loginResult = extractField(recvBuff, 1);
				if (loginResult.compareTo("1") == 0)
				{
					showAlert("Juim", "Mengambil isi kontak|v:t...", "", "Kembali");
					connection.send(RequestBuilder.contactListRequest("dddd"));
					if (timersStarted == 0)
					{
						MainCanvas.uiTimer.schedule(MainCanvas.refreshTask, 0, 680);
						MainCanvas.idleTimer.schedule(MainCanvas.connectionTask, 1000, 1000);
						timersStarted = 1;

					}

				}

			}
			else if (CommandHandler.indexOfString(recvBuff, "CONT") == 0)
			{
				// contact list as ;nick%status entries
				MainCanvas.contactListData = extractField(recvBuff, 1);
				parseContactList(MainCanvas.contactListData);
				connection.send(RequestBuilder.roomListRequest());
				MainCanvas.currentScreen = 5;
				max99.canv.repaint();
				Image image = ImageCache.load("MAX99", "");
				if (image == null)
				{
					ImageFetcher addr = new ImageFetcher(MainCanvas.serverUrlBase + "e.png", -3);
					addr.start();
					return;
				}
				// cut the emoticon sheet into 14x14 icons, seven per row
				MainCanvas.emoteSheet = image;
				for (int a = 0; a < 7; a++)
					MainCanvas.emoteImages[a] = Image.createImage(MainCanvas.emoteSheet, a * 14, 0, 14, 14, 0);
				for (int a = 7; a < 14; a++)
					MainCanvas.emoteImages[a] = Image.createImage(MainCanvas.emoteSheet, (a - 7) * 14, 14, 14, 14, 0);
				for (int a = 14; a < 21; a++)
					MainCanvas.emoteImages[a] = Image.createImage(MainCanvas.emoteSheet, (a - 14) * 14, 28, 14, 14, 0);
				for (int a = 21; a < 28; a++)
					MainCanvas.emoteImages[a] = Image.createImage(MainCanvas.emoteSheet, (a - 21) * 14, 42, 14, 14, 0);
				for (int a = 28; a < 35; a++)
					MainCanvas.emoteImages[a] = Image.createImage(MainCanvas.emoteSheet, (a - 28) * 14, 56, 14, 14, 0);
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "ASMS") == 0)
			{
				String activationCode = encodeText(MainCanvas.keyPrefix + MainCanvas.fieldValues[5].trim().toLowerCase())
						.substring(16).substring(0, 5) + encodeText(MainCanvas.fieldValues[42].trim()).substring(0, 3);
				SmsSender smsr = new SmsSender(MainCanvas.fieldValues[42].trim(),
						"Username=" + MainCanvas.fieldValues[5].trim().toLowerCase() + " password=" +
						MainCanvas.fieldValues[6].trim() + " Kode aktivasi kamu adalah " + activationCode +
						"   di tempat untuk suatu masalah, kunjungi forum.messenger.example");
				smsr.start();
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "ROOM") == 0)
			{
				MainCanvas.roomListData = extractField(recvBuff, 1);
				max99.canv.repaint();
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "FAVR") == 0)
			{
				MainCanvas.roomNames[0] = extractField(recvBuff, 1);
				MainCanvas.roomNames[1] = extractField(recvBuff, 2);
				MainCanvas.roomNames[2] = extractField(recvBuff, 3);
				MainCanvas.roomNames[3] = extractField(recvBuff, 4);
				MainCanvas.roomNames[4] = extractField(recvBuff, 5);
				showAlert("Info", "Kamar favorit kamu telah selesai diperbarui :t", "", "Kembali");
				max99.canv.repaint();
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "CONF") == 0)
			{
				MainCanvas.serverUrlBase = extractField(recvBuff, 1);
				extractField(recvBuff, 2);
				MainCanvas.defaultPhone = extractField(recvBuff, 3);
				MainCanvas.multiSetLoginUrl = extractField(recvBuff, 4);
				MainCanvas.fieldValues[42] = MainCanvas.defaultPhone;
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "NACT") == 0)
			{
				// show the activation screen
				MainCanvas.currentScreen = 1;
				MainCanvas.authPending = 1;
				max99.canv.repaint();
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "OTAB") == 0)
			{
				String name = extractField(recvBuff, 1);
				String chatType = extractField(recvBuff, 2);
				int newIndex;
				newIndex = findOrAddChat(name, Integer.parseInt(chatType), 0);
				selectChat(newIndex, 1);
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "RMSG") == 0)
			{
				String sender = extractField(recvBuff, 1);
				String text = extractField(recvBuff, 3);
				String room = extractField(recvBuff, 2);
				String colorsAndType = extractField(recvBuff, 4);
				String parts[] = splitString(colorsAndType+":",':');
				if (parts.length != 3)
					return;
				int chatType = Integer.parseInt(parts[2]);

				if ((MainCanvas.fieldValues[5].toLowerCase().compareTo(sender) == 0) &
				 (parts[1].compareTo("0")==0))
				{
					// to avoid current user messages being processed
					return;
				}
				int chatTabIndex = findOrAddChat(room, chatType, 0);
				addMessage(sender, text, parts[0], parts[1], chatTabIndex, 1);
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "GMSG") == 0)
			{
				String sender = extractField(recvBuff, 1);
				String text = extractField(recvBuff, 3);
				String group = extractField(recvBuff, 2);
				String colors = extractField(recvBuff, 4);
				
				String colorParts[] = splitString(colors+":",':');
				if (colorParts.length != 2)
					return;
				
				if ((MainCanvas.fieldValues[5].toLowerCase().compareTo(sender) == 0) &
				 (colorParts[1].compareTo("0")==0))
				{
					// to avoid current user messages being processed
					return;
				}
				int chatTabIndex = findOrAddChat(group, 2, 0);
				addMessage(sender, text, colorParts[0], colorParts[1], chatTabIndex, 1);
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "GINV") == 0)
			{
				String group = extractField(recvBuff, 1);
				String invitedUser = extractField(recvBuff, 2);
				if (invitedUser.equals(MainCanvas.fieldValues[5].toLowerCase().trim()))
				{
					// private group invitation for the current user
					int chatTabIndex = findOrAddChat(group, 2, 0);
					selectChat(chatTabIndex, 1);
				}
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "TCLS") == 0)
			{
				extractField(recvBuff, 1);
				removeCurrentChat();
				MainCanvas.errorState = 0;
				max99.canv.repaint();
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "AREQ") == 0)
			{
				MainCanvas.currentScreen = 10;
				MainCanvas.requestMessages.addElement(extractField(recvBuff, 2) + "");
				MainCanvas.requestSenders.addElement(extractField(recvBuff, 1) + "");
				max99.canv.repaint();
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "PMSG") == 0)
			{
				String userName = extractField(recvBuff, 1);
				String message = extractField(recvBuff, 2);
				String colors = extractField(recvBuff, 3);
				String colorParts[] = splitString(colors + ":", ':');
				if (colorParts.length == 2)
				{
					if ((MainCanvas.fieldValues[5].toLowerCase().compareTo(userName) == 0) &
					 (colorParts[1].compareTo("0")==0))
					{
						// to avoid current user messages being processed
						return;
					}
					int chatTabIndex = findOrAddChat(userName, 0, 0);
					if (chatTabIndex == -2)
						return;
					addMessage(userName, message, colorParts[0], colorParts[1], chatTabIndex, 1);
					return;
				}
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "ULST") == 0)
			{
				String users = extractField(recvBuff, 2);
				extractField(recvBuff, 1);
				String cmdTag = extractField(recvBuff, 3);
				MainCanvas.promptAction = cmdTag;
				int tag = Integer.parseInt(cmdTag);
				String entries[] = splitString(users, ',');
				if (tag == 41)
					MainCanvas.promptTitle = "Obrolan pribadi";
				else if (tag == 40)
					MainCanvas.promptTitle = "Tendang pengguna";
				else if (tag == 42)
					MainCanvas.promptTitle = "Lihat profil";
				else if (tag == 43)
					MainCanvas.promptTitle = "Diamkan pengguna";
				else if (tag == 44)
					MainCanvas.promptTitle = "Tendang pengguna";
				else if (tag == 48)
					MainCanvas.promptTitle = "Gabung Dikamar";
				else if (tag == 51)
					MainCanvas.promptTitle = "Pengguna tak didiamkan";
				MainCanvas.returnScreen = MainCanvas.currentScreen;
				MainCanvas.menuOpen = 0;
				MainCanvas.screenScroll[20] = MainCanvas.lineHeight + 12;
				MainCanvas.selectedItem[20] = 0;
				MainCanvas.currentScreen = 20;
				MainCanvas.listItems = entries;
				max99.canv.repaint();
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "SOUT") == 0)
			{
				try
				{
					connection.input.close();
					connection.output.close();
					connection.socket.close();
					connection.input = null;
					connection.output = null;
					connection.socket = null;
					MainCanvas.currentScreen = 2;
					max99.canv.repaint();
					return;
				}
				catch (Exception ex)
				{
					return;
				}
			}
			else if (CommandHandler.indexOfString(recvBuff, "FILE") == 0)
			{
				String url = extractField(recvBuff, 1);
				String title = extractField(recvBuff, 2);
				String target = extractField(recvBuff, 3);
				String fileType = extractField(recvBuff, 4);
				if (fileType.compareTo("1") == 0)
				{
					UploadThread upload = new UploadThread(CameraThread.snapshotData, url,
					target, title, 0);
					upload.start();
				}
				else if (fileType.compareTo("3") == 0)
				{
					UploadThread upload = new UploadThread(VoiceRecordForm.lastRecording, url,
							 target, title, 1);
					upload.start();
				}
				else if (fileType.compareTo("5") == 0)
				{
					MainCanvas.currentScreen = 24;
					MainCanvas.pictureCaption = title;
					MainCanvas.pictureId = target;
				}
				else if (fileType.compareTo("6") == 0)
				{
					MainCanvas.currentScreen = 25;
					MainCanvas.voiceCaption = title;
					MainCanvas.voiceId = target;
				}

				max99.canv.repaint();
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "PRES") == 0)
			{
				updatePresence(extractField(recvBuff, 1), extractField(recvBuff, 2),
						Integer.parseInt(extractField(recvBuff, 3)));
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "NOOP") == 0)
			{
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "WEBP") == 0)
			{
				String data = extractField(recvBuff, 1);
				PageFetcher addr = new PageFetcher(data, 1);
				addr.start();
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "SCRN") == 0)
			{
				String data = extractField(recvBuff, 1);
				MainCanvas.currentScreen = Integer.parseInt(data);
				max99.canv.repaint();
				return;
			}
			else if (CommandHandler.indexOfString(recvBuff, "EMOT") == 0)
			{
				showAlert("info", "Sabar donk bro :e...", "", "Kembali");
				ImageCache.clear("MAX99");
				ImageFetcher addr = new ImageFetcher(MainCanvas.serverUrlBase + "e.png", -3);
				addr.start();
			}
			return;
		}
		catch (Exception ex)
		{
			MainCanvas.overrideStatusText = "Periksa paket data";
			max99.canv.repaint();
			System.out.println("kesalahan" + ex.toString());
			return;
		}
	}

}
