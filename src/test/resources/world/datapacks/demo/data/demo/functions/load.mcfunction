@load demo:saved
$score64 players set L count $(other)
