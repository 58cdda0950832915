/*
 * Message keys used to look up texts in the language YAML files; implementing classes use the
 * names unqualified. Each dotted key is a nested path in Bukkit configuration, so keys sharing a
 * prefix such as info.tickets.head sit in one section. Helper gives every one of these keys a
 * German default.
 */
package de.syvofen.iticket;

public interface StaticVars {
    
    String joinUserNewAnswerOne = "join.user.newAnswer.one";
    String joinUserNewAnswerMore = "join.user.newAnswer.more";
    String toFewArguments = "error.toFewArguments";
    String toManyArguments = "error.toManyArguments";
    String useOnlyAsUser = "error.useOnlyAsUser";
    String useQuotes = "info.useQuotes";
    String ticketCreated = "info.ticketCreated";
    String ticketDeleted = "info.ticketDeleted";
    String ticketsDeleted = "info.ticketsDeleted";
    String ticketCount = "info.ticketsInDatabase";
    String answerSend = "info.ticketAnswerSend";
    String noTickets = "info.noTicketsFound";
    String ticketList = "info.ticketListInfo";
    String ticketHeadId = "info.tickets.head.id";
    String ticketHeadTitle = "info.tickets.head.title";
    String ticketHeadMessage = "info.tickets.head.message";
    String ticketHeadUser = "info.tickets.head.user";
    String ticketHeadState = "info.tickets.head.state";
    String catHead = "info.categories.head";
    String answerList = "info.answerListInfo";
    String noAnswers = "info.noAnswersFound";
    String answerHeadAuthor = "info.answers.head.author";
}
