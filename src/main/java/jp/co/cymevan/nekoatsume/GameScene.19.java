package jp.co.cymevan.nekoatsume;

import android.content.Intent;
import android.net.Uri;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.core.MessageWindow;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.Texture;

public class GameScene extends BaseScene {
    public GlHost imageLoader;
    public MessageWindow messageWindow;
    public SoundPlayer soundPlayer;
    public SpriteDrawer spriteDrawer;
    public int pendingAction;
    int fadeSpeed;
    public HttpTask brochureRequest;
    private long clockBase;
    public int confirmResult;
    private int state;
    private int phaseTimer;
    private float animSpeed;
    private int resultCode;
    private int bonusA;
    private int bonusB;
    private int aikotobaId;
    private int aikotobaType;
    private String resultString;
    private int returnState;
    private String lastAikotoba;
    public int language = 0;
    public byte[] itemProgress = new byte[300];
    public byte[][] imageData;
    public Texture[] images;
    public int[] flags2;
    public boolean hasSave;
    public int[] itemSlots;
    String[] comments;
    int[] dialogColors;
    String versionName;
    private boolean busy;
    private boolean dirty2;
    public String aikotobaUrl;
    public String aikotobaEnUrl;
    public String enqueteUrl;
    private String aikotobaText;
    private boolean busy3;
    private int advice;
    public boolean dialogOpen;
    public GActivity activity;

    private void updateSupportScreen() {
        switch (state) {
            case 0:
                setupScreen(16);
                state = 1;
                // fall through
            case 1:
                spriteDrawer.clear();
                busy = false;
                dirty2 = false;
                spriteDrawer.setSprite(0, 652, 652, -1, null, 10 - imageLoader.letterboxX, 10 - imageLoader.letterboxY, 122, 128, 0, 0);
                if (language == 0) {
                    spriteDrawer.setSprite(1, 19, 19, -1, null, 152, 258, 336, 72, 38, 0);
                    spriteDrawer.setSprite(2, 32, 32, -1, null, 152, 455, 336, 72, 39, 0);
                    spriteDrawer.setSprite(4, 26, 26, -1, null, 183, 736, 274, 72, 45, 0);
                } else {
                    spriteDrawer.setSprite(1, 19, 19, -1, null, 152, 244, 336, 72, 38, 0);
                    spriteDrawer.setSprite(2, 32, 32, -1, null, 152, 455, 336, 72, 39, 0);
                    spriteDrawer.setSprite(4, 26, 26, -1, null, 183, 736, 274, 72, 45, 0);
                }
                state = 2;
                break;
            case 2:
                hasSave = false;
                spriteDrawer.releaseButton(1);
                switch (pendingAction) {
                    case 0:
                        startSubScreen(37);
                        state = 10;
                        break;
                    case 1:
                        {
                            soundPlayer.play(0);
                            changeScene(3, 4, 4);
                            spriteDrawer.setMode(5);
                            spriteDrawer.setSelection(0);
                            break;
                        }
                    case 38:
                        openPasswordInput();
                        state = 200;
                        spriteDrawer.pressButton(1);
                        break;
                    case 39:
                        openMessageInput();
                        state = 500;
                        spriteDrawer.pressButton(2);
                        break;
                    case 40:
                        state = 100;
                        setAdvice(25);
                        break;
                    case 45:
                        if (language == 0) {
                            showYesNo("\u8981\u8bbf\u95ee\u300c\u732b\u54aa\u540e\u9662\u300d%r\u7684\u7f51\u7ad9\u5417\uff1f",
                                    140);
                        } else {
                            showYesNo("This will take you to the%rNeko Atsume: Kitty Collector%rwebsite. Is that okay?", 140);
                        }
                        state = 20;
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                if (isSubScreenFinished()) {
                    state = 1;
                }
                break;
            case 20:
                if (!dialogOpen) {
                    state = 1;
                    if (confirmResult == 0) {
                        Uri uri = language == 0 ? Uri.parse("http://www.game.example/support.html")
                                : Uri.parse("http://www.game.example/en/support.html");
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        activity.startActivity(intent);
                    }
                }
                break;
            case 100:
                if (advice <= 0) {
                    hasSave = true;
                    Uri uri = Uri.parse("mailto:support@developer.example");
                    Intent intent = new Intent("android.intent.action.SENDTO", uri);
                    intent.putExtra("android.intent.extra.SUBJECT", "\u732b\u54aa\u540e\u9662 \u53cd\u9988");
                    activity.startActivity(intent);
                    state = 2;
                }
                break;
            case 200:
                if (activity.inputShowing && !inputFinished) {
                    break;
                }
                state = 201;
                phaseTimer = 0;
                break;
            case 201:
                if (phaseTimer > 0) {
                    spriteDrawer.releaseButton(1);
                    hasSave = false;
                    if (activity.returnedString != null && !activity.returnedString.equals("") && !activity.inputCancelled) {
                        int localResult = checkLocalPassword(activity.returnedString);
                        switch (localResult) {
                            case 1:
                                {
                                    state = 2;
                                    soundPlayer.play(7);
                                    break;
                                }
                            default:
                                break;
                        }
                        if (localResult == 0) {
                            String s = language == 0 ? aikotobaUrl : aikotobaEnUrl;
                            String s1 = new StringBuilder(String.valueOf(s)).append("aiko=").append(activity.returnedString).toString();
                            String s2 = new StringBuilder(String.valueOf(s1)).append("&sn=").append(flags2[5]).toString();
                            if (!startRequest(new StringBuilder(String.valueOf(s2)).append("&gn=").append(flags2[6]).toString())) {
                                state = 290;
                                break;
                            }
                            state = 202;
                        }
                        break;
                    }
                    state = 2;
                    break;
                }
                phaseTimer++;
                break;
            case 202:
                if (brochureRequest != null && !brochureRequest.running) {
                    resultString = brochureRequest.result;
                    brochureRequest = null;
                    if (resultString != null && !resultString.equals("")) {
                        int conResNextInt = getConResNextInt();
                        if (conResNextInt == 0) {
                            state = 210;
                            break;
                        }
                        if (conResNextInt == 2) {
                            String conResNextString = getConResNextString();
                            int conResNextInt1 = getConResNextInt();
                            int conResNextInt2 = getConResNextInt();
                            if (conResNextString.equals(lastAikotoba)) {
                                dialogColors[0] = 0;
                                returnState = 403;
                                animSpeed = 1.0F;
                                state = 240;
                                break;
                            }
                            bonusA = conResNextInt1;
                            bonusB = conResNextInt2;
                            lastAikotoba = conResNextString;
                            flags2[5] += bonusA;
                            flags2[6] += bonusB;
                            if (flags2[18] < 0 || flags2[18] > 5) {
                                flags2[18] = 0;
                            }
                            aikotobaText = activity.returnedString;
                            comments[flags2[18] % 5] = aikotobaText;
                            flags2[18]++;
                            dialogColors[0] = 0;
                            // The fifth stamp grants a reward
                            if (flags2[18] >= 6) {
                                flags2[18] = 1;
                            } else if (flags2[18] == 5) {
                                if (itemProgress[1] < 99) {
                                    dialogColors[0] = 1;
                                    itemProgress[1]++;
                                } else {
                                    dialogColors[0] = 2;
                                    flags2[6] += 3;
                                }
                            }
                            saveGame("success daily aikotoba");
                            soundPlayer.play(7);
                            if (language == 0) {
                                setSystemMessage("\u3010\u4eca\u5929\u7684\u53e3\u53f7\u3011\u8ba4\u8bc1%r\u6210\u529f");
                            } else {
                                setSystemMessage("The [daily password] has%rbeen accepted!");
                            }
                            returnState = 310;
                            state = 211;
                            break;
                        }
                        resultCode = getConResNextInt();
                        if (resultCode == 0) {
                            bonusA = getConResNextInt();
                            bonusB = getConResNextInt();
                            aikotobaId = getConResNextInt();
                            aikotobaType = getConResNextInt();
                            if (!getCheckAikotobaNiboshi()) {
                                state = 220;
                                break;
                            }
                            soundPlayer.play(7);
                            if (language == 0) {
                                setSystemMessage("\u3010\u53e3\u53f7\u3011\u8ba4\u8bc1%r\u6210\u529f");
                            } else {
                                setSystemMessage("The [password] has been%raccepted!");
                            }
                            returnState = 300;
                            state = 211;
                            break;
                        }
                        if (resultCode == 1) {
                            bonusA = getConResNextInt();
                            bonusB = getConResNextInt();
                            aikotobaId = getConResNextInt();
                            aikotobaType = getConResNextInt();
                            soundPlayer.play(7);
                            clockBase = 0L;
                            saveGame("reset app clock");
                            if (language == 0) {
                                setSystemMessage("\u6e38\u620f\u5185\u65f6\u9488\u91cd\u7f6e%r\u5b8c\u6210");
                            } else {
                                setSystemMessage("The in-game clock has been%rreset.");
                            }
                            state = 211;
                            returnState = 2;
                        }
                        break;
                    }
                    state = 210;
                }
                break;
            case 210:
                if (language == 0) {
                    setSystemMessage("\u3010\u53e3\u53f7\u3011\u8ba4\u8bc1%r\u5931\u8d25\u3002");
                } else {
                    setSystemMessage("[Password] verification failed.");
                }
                state = 211;
                returnState = 2;
                break;
            case 211:
                if (!busy3) {
                    state = returnState;
                }
                break;
            case 220:
                if (language == 0) {
                    setSystemMessage("\u8fd9\u4e2a\u3010\u53e3\u53f7\u3011%r\u5df2\u7ecf\u4f7f\u7528\u8fc7\u4e86");
                } else {
                    setSystemMessage("This [password] has already%rbeen used.");
                }
                state = 211;
                returnState = 2;
                break;
            case 230:
                if (language == 0) {
                    setSystemMessage("\u3010\u53e3\u53f7\u3011\u8ba4\u8bc1%r\u6210\u529f");
                } else {
                    setSystemMessage("The [password] has been%raccepted!");
                }
                state = 211;
                break;
            case 240:
                if (language == 0) {
                    setSystemMessage("\u5df2\u7ecf\u5f97\u5230\u4e86\u3010\u4eca\u5929\u7684\u53e3\u53f7\u3011%r\u7684\u5c0f\u9c7c\u5e72\u4e86");
                } else {
                    setSystemMessage("You've already received%rfish for the%r[daily password].");
                }
                state = 211;
                break;
            case 290:
                if (language == 0) {
                    setSystemMessage("\u7531\u4e8e\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc%r\u6240\u4ee5\u53d1\u9001\u5931\u8d25");
                } else {
                    setSystemMessage("Failed to connect.%rThis device is not connected to%rthe internet.");
                }
                state = 211;
                break;
            case 300:
            case 310:
                if (phaseTimer > 5) {
                    if (messageWindow.isTapped()) {
                        soundPlayer.play(9);
                        if (state == 310) {
                            state = 400;
                            phaseTimer = 0;
                            break;
                        }
                        state = 2;
                    }
                    break;
                }
                phaseTimer++;
                break;
            case 400:
                switch (phaseTimer) {
                    case 0:
                    case 3:
                    case 9:
                        {
                            soundPlayer.play(11);
                            break;
                        }
                    default:
                        break;
                }
                if (phaseTimer < 10) {
                    phaseTimer++;
                    break;
                }
                phaseTimer = 0;
                state = 401;
                break;
            case 401:
                {
                    if (phaseTimer < 15) {
                        phaseTimer++;
                        break;
                    }
                    soundPlayer.play(4);
                    state = 402;
                    break;
                }
            case 402:
            case 403:
                if (dialogColors[0] == 0) {
                    if (messageWindow.isTapped()) {
                        state = 2;
                    }
                    break;
                }
                if (phaseTimer < 40) {
                    phaseTimer++;
                    break;
                }
                state = 420;
                animSpeed = 1.5F;
                phaseTimer = 0;
                break;
            case 420:
                switch (phaseTimer) {
                    case 4:
                        {
                            soundPlayer.play(4);
                        }
                        // fall through
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        animSpeed -= 0.1F;
                        break;
                    case 30:
                        {
                            animSpeed = 1.0F;
                            soundPlayer.play(6);
                            if (language == 0) {
                                setSystemMessage("\u96c6\u9f50\u4e865\u5f20\u90ae\u7968\uff01");
                            } else {
                                setSystemMessage("You've collected%rfive stamps!");
                            }
                            if (dialogColors[0] == 1) {
                                bonusA = 0;
                                bonusB = 0;
                            } else {
                                bonusA = 0;
                                bonusB = 3;
                            }
                            state = 421;
                            break;
                        }
                    default:
                        break;
                }
                phaseTimer++;
                break;
            case 421:
            case 422:
                if (!busy3) {
                    if (state == 421) {
                        soundPlayer.play(7);
                    }
                    state = 422;
                    if (messageWindow.isTapped()) {
                        state = 2;
                        soundPlayer.play(0);
                    }
                }
                break;
            case 500:
                if (activity.inputShowing && !inputFinished) {
                    break;
                }
                state = 501;
                phaseTimer = 0;
                break;
            case 501:
                if (phaseTimer > 0) {
                    spriteDrawer.releaseButton(2);
                    hasSave = false;
                    if (activity.inputMessage.equals("")) {
                        state = 2;
                        break;
                    }
                    // Swap characters that would break the query string for full-width forms
                    activity.inputMessage = MessageWindow.replace(activity.inputMessage, "\n", "\uff5c");
                    activity.inputMessage = MessageWindow.replace(activity.inputMessage, " ", "_");
                    activity.inputMessage = MessageWindow.replace(activity.inputMessage, "&", "\uff06");
                    activity.inputMessage = MessageWindow.replace(activity.inputMessage, "%", "\uff05");
                    activity.inputMessage = MessageWindow.replace(activity.inputMessage, "#", "\uff03");
                    activity.inputMessage = MessageWindow.replace(activity.inputMessage, "?", "\uff1f");
                    activity.inputMessage = MessageWindow.replace(activity.inputMessage, "!", "\uff01");
                    activity.inputMessage = MessageWindow.replace(activity.inputMessage, "\"", "\u201d");
                    activity.inputMessage = MessageWindow.replace(activity.inputMessage, "+", "\uff0b");
                    activity.inputMessage = MessageWindow.replace(activity.inputMessage, "-", "\u2212");
                    activity.inputMessage = MessageWindow.replace(activity.inputMessage, ";", "\uff1b");
                    activity.inputMessage = MessageWindow.replace(activity.inputMessage, "@", "\uff20");
                    activity.inputMessage = MessageWindow.replace(activity.inputMessage, "/", "\uff0f");
                    activity.inputMessage = MessageWindow.replace(activity.inputMessage, "\\", "\uffe5");
                    String enqueteUrl = this.enqueteUrl;
                    String s = new StringBuilder(String.valueOf(enqueteUrl)).append("os=0").toString();
                    String s1 = new StringBuilder(String.valueOf(s)).append("&ver=").append(versionName).toString();
                    String s2 = new StringBuilder(String.valueOf(s1)).append("&sn=").append(flags2[5]).toString();
                    String s3 = new StringBuilder(String.valueOf(s2)).append("&gn=").append(flags2[6]).toString();
                    String s4 = new StringBuilder(String.valueOf(s3)).append("&name=").append(activity.inputName).toString();
                    if (!startRequest(new StringBuilder(String.valueOf(s4)).append("&mes=").append(activity.inputMessage).toString())) {
                        state = 290;
                        break;
                    }
                    state = 502;
                    break;
                }
                phaseTimer++;
                break;
            case 502:
                if (brochureRequest != null && !brochureRequest.running) {
                    resultString = brochureRequest.result;
                    brochureRequest = null;
                    if (resultString != null && !resultString.equals("")) {
                        if (getConResNextInt() == 0) {
                            if (language == 0) {
                                setSystemMessage("\u5df2\u7ecf\u53d1\u9001%r\u975e\u5e38\u611f\u8c22");
                            } else {
                                setSystemMessage("Transmission complete.%rThank you very much!");
                            }
                        } else if (language == 0) {
                            setSystemMessage("\u7f51\u7edc\u9519\u8bef%r\u6240\u4ee5\u65e0\u6cd5\u53d1\u9001");
                        } else {
                            setSystemMessage("Failed to transmit due to%ra communications error.");
                        }
                        returnState = 2;
                        state = 211;
                        break;
                    }
                    if (language == 0) {
                        setSystemMessage("\u7f51\u7edc\u9519\u8bef%r\u6240\u4ee5\u65e0\u6cd5\u53d1\u9001");
                    } else {
                        setSystemMessage("Failed to transmit due to%ra communications error.");
                    }
                    returnState = 2;
                    state = 211;
                }
                break;
            default:
                break;
        }
    }
}
