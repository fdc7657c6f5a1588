package jiguang.chat.controller;

/**
 * Controller of the chat main screen. Plug_Activity_Message only declares a field of this type.
 */
public class MainController {
}
